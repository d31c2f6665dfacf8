package com.qualenix.utils;

import android.app.Dialog;
import android.view.View;

class ExportImageListener implements View.OnClickListener {
	final FileBrowserActivity activity;
	final Dialog dialog;

	ExportImageListener(FileBrowserActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
	}
}
