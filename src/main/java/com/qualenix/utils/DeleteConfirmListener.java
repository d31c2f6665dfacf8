package com.qualenix.utils;

import android.app.AlertDialog;
import android.view.View;

class DeleteConfirmListener implements View.OnClickListener {
	final FileBrowserActivity activity;
	final Boolean deleteFile;
	final AlertDialog dialog;

	DeleteConfirmListener(FileBrowserActivity activity, Boolean deleteFile, AlertDialog dialog) {
		this.activity = activity;
		this.deleteFile = deleteFile;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
	}
}
