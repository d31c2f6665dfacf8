/*
 * Cancels a delete: a click only dismisses the dialog it was built with, so nothing is removed.
 */
package com.qualenix.utils;

import android.app.AlertDialog;
import android.view.View;

class CancelDeleteListener implements View.OnClickListener {
	final FileBrowserActivity activity;
	final AlertDialog dialog;

	CancelDeleteListener(FileBrowserActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
