/*
 * Posted by FadeOutListener once a fade-out ends. Removes that listener's target from the given
 * parent and silently ignores any exception.
 */
package com.qualenix.utils;

import android.view.ViewGroup;

class RemoveViewTask implements Runnable {
	final FadeOutListener fadeOutListener;
	final ViewGroup parent;
	
	RemoveViewTask(FadeOutListener fadeOutListener, ViewGroup parent) {
		this.fadeOutListener = fadeOutListener;
		this.parent = parent;
	}
	
	@Override
	public void run() {
		try
		{
			parent.removeView(fadeOutListener.target);
		} 
		catch (Exception e) {}
	}
}
