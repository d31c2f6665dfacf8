/*
 * A click closes the dialog it was given; no export is started.
 */
package com.qualenix.utils;

import android.app.Dialog;
import android.view.View;

class ExportCancelListener implements View.OnClickListener {
	final FileBrowserActivity activity;
	final Dialog dialog;

	ExportCancelListener(FileBrowserActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
