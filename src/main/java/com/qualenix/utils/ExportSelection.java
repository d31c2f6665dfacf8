/*
 * Keeps the entries picked for export and tells the owning activity to update its count after each
 * toggle or clear. An entry is matched by id and parent id, ignoring case.
 */
package com.qualenix.utils;

import java.util.ArrayList;

public class ExportSelection {
	public FileBrowserActivity owner = null;
	private final ArrayList<FSEntry> entries = new ArrayList<FSEntry>();

	/**
	 * Linear search; the same id in another folder is a different selection.
	 */
	private int indexOf(FSEntry entry) {
		for (int i = 0; i < entries.size(); i++) {
			FSEntry e = entries.get(i);
			if (e.getId().equalsIgnoreCase(entry.getId())
					&& e.getParentId().equalsIgnoreCase(entry.getParentId())) {
				return i;
			}
		}
		return -1;
	}

	public Boolean contains(FSEntry entry) {
		return indexOf(entry) >= 0;
	}

	// Adds the photo, or removes it when already selected; returns whether it is selected now
	public Boolean toggle(FSEntry entry) {
		int index = indexOf(entry);
		if (index >= 0) {
			entries.remove(index);
		} else {
			entries.add(entry);
		}
		if (owner != null) {
			owner.updateExportCount();
		}
		// index is the position found before the change, so a negative value means the entry was
		// just added.
		return index < 0;
	}

	public ArrayList<FSEntry> getEntries() {
		// Returns a copy, so changing the result does not change the selection.
		return new ArrayList<FSEntry>(entries);
	}

	public void clearSelection() {
		entries.clear();
		if (owner != null) {
			owner.updateExportCount();
		}
	}

	public int getSelectionCount() {
		return entries.size();
	}
}
