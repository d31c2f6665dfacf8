/*
 * Hides a view when its fade-out ends, unless a fade-in has begun since.
 */
package com.qualenix.utils;

import android.view.View;
import android.view.animation.Animation;

import com.qualenix.photomeasures.R;

final class FadeOutHideListener implements Animation.AnimationListener 
{
	final View view;

	FadeOutHideListener(View view) {
		this.view = view;
	}

	@Override 
	public void onAnimationStart(Animation animation) {
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// fadeIn sets this tag and fadeOut clears it, so a late end callback can't hide a view
		// that is fading back in.
		if (view.getTag(R.id.fade) == null) {
			view.setVisibility(View.GONE);
		}
	}
}
