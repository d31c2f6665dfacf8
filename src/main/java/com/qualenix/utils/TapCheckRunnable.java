/*
 * Starts a drag when, 300 ms after a down, the finger has moved under 20 px.
 */
package com.qualenix.utils;

class TapCheckRunnable implements Runnable
{
	final DraggableFrameView owner;

	TapCheckRunnable(DraggableFrameView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (Point.distance(owner.downPoint, owner.lastPoint) < 20) {
			owner.onLongPress();
		}
	}
}
