package com.qualenix.utils;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

class EntryOkListener implements View.OnClickListener {
	final FileBrowserActivity activity;
	final EditText entryEditText;
	final Boolean editingFile;
	final AlertDialog dialog;

	EntryOkListener(FileBrowserActivity activity, EditText entryEditText, Boolean editingFile, AlertDialog dialog) {
		this.activity = activity;
		this.entryEditText = entryEditText;
		this.editingFile = editingFile;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
	}
}
