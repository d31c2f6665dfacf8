/*
 * When a fade-out ends and the view is not animating back in, hides it and posts a RemoveViewTask,
 * so the target is removed from its parent after this callback returns. Exceptions are swallowed.
 */
package com.qualenix.utils;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

class FadeOutListener implements Animation.AnimationListener {
	final DraggableFrameView view;
	final DraggableFrameView target;
	
	FadeOutListener(DraggableFrameView view, DraggableFrameView target) {
		this.view = view;
		this.target = target;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {

		try
		{
			if(!view.animatingIn) {
				view.setVisibility(View.GONE);
				ViewGroup parent = (ViewGroup) view.getParent();
				new Handler().post(new RemoveViewTask(this, parent));
			}
		} 
		catch (Exception e) {}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}
	@Override
	public void onAnimationStart(Animation animation) {}			
}
