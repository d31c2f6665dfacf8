package com.qualenix.utils;

import android.view.View;
import android.view.ViewTreeObserver;

class NewButtonLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final FileBrowserActivity activity;
	final View newButton;

	NewButtonLayoutListener(FileBrowserActivity activity, View newButton) {
		this.activity = activity;
		this.newButton = newButton;
	}

	@Override
	public void onGlobalLayout() {
		// Only the first layout is needed: the listener is added again on each configuration change
		newButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	}
}
