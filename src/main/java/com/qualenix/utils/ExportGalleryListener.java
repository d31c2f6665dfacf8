package com.qualenix.utils;

import android.app.Dialog;
import android.view.View;

class ExportGalleryListener implements View.OnClickListener {
	final FileBrowserActivity activity;
	final Dialog dialog;

	ExportGalleryListener(FileBrowserActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
	}
}
