/*
 * A click dismisses the dialog it was given and does nothing more, so nothing is created.
 */
package com.qualenix.utils;

import android.app.Dialog;
import android.view.View;

class CancelNewClickListener implements View.OnClickListener {
	final FileBrowserActivity activity;
	final Dialog dialog;

	CancelNewClickListener(FileBrowserActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
