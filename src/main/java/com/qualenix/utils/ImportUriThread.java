package com.qualenix.utils;

import android.content.Context;
import android.net.Uri;

class ImportUriThread implements Runnable {
	final FileBrowserActivity activity;
	final Uri data;
	final Context context;

	ImportUriThread(FileBrowserActivity activity, Uri data, Context context) {
		this.activity = activity;
		this.data = data;
		this.context = context;
	}

	@Override
	public void run() {
	}
}
