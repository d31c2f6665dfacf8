/*
 * Wraps the activity's refreshViews call as a Runnable.
 */
package com.qualenix.utils;

class RefreshRunnable implements Runnable {
	final FileBrowserActivity activity;

	RefreshRunnable(FileBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.refreshViews();
	}
}
