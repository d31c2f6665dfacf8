/*
 * A click calls DropboxManager.link and then dismisses the dialog it was built with.
 */
package com.qualenix.utils;

import android.app.AlertDialog;
import android.view.View;

class DropboxOkListener implements View.OnClickListener {
	final FileBrowserActivity activity;
	final AlertDialog dialog;

	DropboxOkListener(FileBrowserActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		DropboxManager.link();
		dialog.dismiss();
	}
}
