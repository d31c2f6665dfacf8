package com.qualenix.utils;

class PendingEntryRunnable implements Runnable {
	final FileBrowserActivity activity;

	PendingEntryRunnable(FileBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
	}
}
