/*
 * Delayed task that sets longPressReady, marking that a newly drawn primitive has been held long
 * enough to keep.
 */
package com.qualenix.photomeasures;

class SetLongPressReadyRunnable implements Runnable {
	final PrimitivesManager manager;
	
	SetLongPressReadyRunnable(PrimitivesManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void run() {
		manager.longPressReady = true;					
	}
}
