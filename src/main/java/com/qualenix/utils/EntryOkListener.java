/*
 * Applies the edit dialog's result to the activity's editedEntry, a file or a folder, through the
 * entry store. It renames the entry only when the new name differs, sets the chosen colour in
 * either case, then closes the dialog and refreshes the views.
 */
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
		FSEntry entry = activity.editedEntry;
		String name = entryEditText.getText().toString().trim();
		// Blank input keeps the old name, and the compare is case-sensitive: "  Roof " trims to
		// "Roof", which equals "Roof", so nothing is renamed, while "roof" would be.
		Boolean renamed = name.length() > 0 && !name.equals(entry.getName());

		if (editingFile) {
			if (renamed) {
				// A file is renamed through importEntry, keeping its id and folder.
				activity.entryStore.importEntry(entry.getId(), name, entry.getParentId());
			}
			activity.entryStore.setEntryColor(activity.selectedColor, entry.getId(), entry.getParentId());
		} else {
			if (renamed) {
				activity.entryStore.renameFolder(entry.getId(), name);
			}
			activity.entryStore.setFolderColor(activity.selectedColor, entry.getId());
		}

		dialog.dismiss();
		activity.refreshViews();
	}
}
