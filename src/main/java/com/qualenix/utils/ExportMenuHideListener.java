/*
 * Finishes hiding the export menu: when the animation ends, the container goes GONE only if
 * exportMenuShown is still false. A menu shown again while the hide animation was running
 * therefore stays visible.
 */
package com.qualenix.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

class ExportMenuHideListener implements Animation.AnimationListener {
	final FileBrowserActivity activity;
	final ViewGroup container;

	ExportMenuHideListener(FileBrowserActivity activity, ViewGroup container) {
		this.activity = activity;
		this.container = container;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (!activity.exportMenuShown) {
			container.setVisibility(View.GONE);
		}
	}
}
