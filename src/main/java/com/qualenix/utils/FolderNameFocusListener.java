/*
 * When the field gains focus, the dialog's window is set to always show the soft keyboard; losing
 * focus changes nothing.
 */
package com.qualenix.utils;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

class FolderNameFocusListener implements View.OnFocusChangeListener {
	final FileBrowserActivity activity;
	final AlertDialog dialog;

	FolderNameFocusListener(FileBrowserActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}
}
