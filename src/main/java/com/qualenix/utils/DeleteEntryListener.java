package com.qualenix.utils;

import android.app.AlertDialog;
import android.view.View;

class DeleteEntryListener implements View.OnClickListener {
	final FileBrowserActivity activity;
	final Boolean edittingFile;
	final AlertDialog dialog;

	DeleteEntryListener(FileBrowserActivity activity, Boolean edittingFile, AlertDialog dialog) {
		this.activity = activity;
		this.edittingFile = edittingFile;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		// A new dialog each time, prepared for the edited entry
		activity.removeDialog(edittingFile ? 12 : 13);
		activity.showDialog(edittingFile ? 12 : 13);
	}
}
