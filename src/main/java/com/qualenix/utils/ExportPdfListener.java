package com.qualenix.utils;

import android.app.Dialog;
import android.view.View;

class ExportPdfListener implements View.OnClickListener {
	final FileBrowserActivity activity;
	final Dialog dialog;

	ExportPdfListener(FileBrowserActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
	}
}
