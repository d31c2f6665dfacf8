/*
 * Delete button of the file or folder edit dialog: it closes that dialog and opens the matching
 * confirmation dialog through the browser's managed-dialog ids.
 */
package com.qualenix.utils;

import android.app.AlertDialog;
import android.view.View;

class DeleteEntryListener implements View.OnClickListener {
	final FileBrowserActivity activity;
	final Boolean editingFile;
	final AlertDialog dialog;

	DeleteEntryListener(FileBrowserActivity activity, Boolean editingFile, AlertDialog dialog) {
		this.activity = activity;
		this.editingFile = editingFile;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The edit dialog is dismissed first, so only the confirmation stays open.
		dialog.dismiss();
		// A new dialog each time, prepared for the edited entry
		activity.removeDialog(editingFile ? FileBrowserActivity.DELETE_FILE_DIALOG : FileBrowserActivity.DELETE_FOLDER_DIALOG);
		activity.showDialog(editingFile ? FileBrowserActivity.DELETE_FILE_DIALOG : FileBrowserActivity.DELETE_FOLDER_DIALOG);
	}
}
