/*
 * Turns detector taps into tap notifications on the owning DraggableFrameView.
 */
package com.qualenix.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureListener extends GestureDetector.SimpleOnGestureListener 
{
	final DraggableFrameView owner;

	GestureListener( DraggableFrameView owner ) {
		this.owner = owner;
	}
	
	@Override
	public boolean onDown( MotionEvent event ) {
		return true;
	}
	
	@Override
	public boolean onSingleTapUp( MotionEvent e ) {
		owner.handler.removeCallbacks( owner.tapCheckTask );
		// Cancels the pending long-press check, then reports the tap at the down point, not where
		// the finger lifted.
		owner.notifyTap( owner.downPoint );
		return true;
    }
}
