/*
 * Creates an entry named from the trimmed dialog text, refreshes the directory view, selects the
 * new entry and then closes the dialog.
 */
package com.qualenix.utils;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

class NewFolderOkListener implements View.OnClickListener {
	final FileBrowserActivity activity;
	final EditText categoryEditText;
	final AlertDialog dialog;

	NewFolderOkListener(FileBrowserActivity activity, EditText categoryEditText, AlertDialog dialog) {
		this.activity = activity;
		this.categoryEditText = categoryEditText;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		String name = categoryEditText.getText().toString().trim();

		// A blank or spaces-only name does nothing and leaves the dialog open.
		if (name.length() == 0) return;

		FSEntry folder = activity.entryStore.createEntry(name);
		activity.directoriesView.refresh();
		activity.directoriesView.selectEntry(folder);
		dialog.dismiss();
	}
}
