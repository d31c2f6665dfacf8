package com.qualenix.utils;

import android.content.DialogInterface;

class RetryStorageListener implements DialogInterface.OnClickListener {
	final FileBrowserActivity activity;

	RetryStorageListener(FileBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The button dismisses this dialog after onClick: forget it so that a new one can show
		activity.removeDialog(FileBrowserActivity.FILE_SYS_RETRY_DIALOG);
		// The views are rebuilt only after the old dialog is forgotten.
		activity.initViews(true);
	}
}
