package com.qualenix.utils;

import android.content.DialogInterface;

class RetryStorageListener implements DialogInterface.OnClickListener {
	final FileBrowserActivity activity;

	RetryStorageListener(FileBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
