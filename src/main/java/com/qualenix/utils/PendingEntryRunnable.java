/*
 * Opens the pending entry once: the field is cleared before use, so a second run finds null and
 * does nothing.
 */
package com.qualenix.utils;

class PendingEntryRunnable implements Runnable {
	final FileBrowserActivity activity;

	PendingEntryRunnable(FileBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		FSEntry entry = activity.pendingEntry;
		activity.pendingEntry = null;

		if (entry == null) return;

		// Open the photo found by the search
		activity.currentFile = entry;
		activity.showFileWip();
		new OpenEditorTask(activity.filesView, entry).run();
	}
}
