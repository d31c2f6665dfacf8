/*
 * Confirms deleting the browser's editedEntry. A document is deleted through entryStore and the
 * files view is refreshed; a folder is removed and the folder list is refreshed. In both cases
 * editedEntry is cleared and the dialog closed.
 */
package com.qualenix.utils;

import android.app.AlertDialog;
import android.view.View;

import java.util.ArrayList;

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
		FSEntry entry = activity.editedEntry;

		if (deleteFile) {
			activity.entryStore.deleteEntry(entry.getId(), entry.getParentId());
			if (activity.currentFile == entry) {
				activity.currentFile = null;
			}
			activity.filesView.refresh();
		} else {
			// Checked before removal so that a replacement can be chosen. With no folder left,
			// ensureDefaultFolder supplies the new current folder.
			Boolean current = entry.getId().equalsIgnoreCase(activity.currentFolder.getId());
			activity.entryStore.removeFolder(entry.getId());

			// Select another folder when the current one is gone
			if (current) {
				ArrayList<FSEntry> folders = activity.entryStore.listRootEntries();
				activity.currentFolder = folders.isEmpty() ? activity.ensureDefaultFolder() : folders.get(0);
			}
			// The folder list is rebuilt first; selectEntry then scrolls to the new current folder
			// and reloads its files.
			activity.directoriesView.refresh();
			if (current) {
				activity.directoriesView.selectEntry(activity.currentFolder);
			}
		}

		activity.editedEntry = null;
		dialog.dismiss();
	}
}
