/*
 * Closes the current dialog, then removes the cached NEW_DIALOG before showing the activity's
 * new-entry dialog again.
 */
package com.qualenix.utils;

import android.app.Dialog;
import android.view.View;

class NewCategoryClickListener implements View.OnClickListener {
	final FileBrowserActivity activity;
	final Dialog dialog;

	NewCategoryClickListener(FileBrowserActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		// A new dialog each time, with an empty name
		activity.removeDialog(FileBrowserActivity.NEW_DIALOG);
		activity.showNewDialog();
	}
}
