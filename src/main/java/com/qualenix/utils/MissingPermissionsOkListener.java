/*
 * Pressing any button of the dialog finishes the whole activity.
 */
package com.qualenix.utils;

import android.content.DialogInterface;

class MissingPermissionsOkListener implements DialogInterface.OnClickListener {
	final FileBrowserActivity activity;

	MissingPermissionsOkListener(FileBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
