/*
 * A click asks the activity to open the app store.
 */
package com.qualenix.utils;

import android.view.View;

class UpgradeButtonListener implements View.OnClickListener {
	final FileBrowserActivity activity;

	UpgradeButtonListener(FileBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.openAppStore();
	}
}
