/*
 * A click only dismisses the dialog it was made with.
 */
package com.qualenix.utils;

import android.app.AlertDialog;
import android.view.View;

class UpgradeCancelListener implements View.OnClickListener {
	final FileBrowserActivity activity;
	final AlertDialog dialog;

	UpgradeCancelListener(FileBrowserActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
