/*
 * Delayed task that clears the manager's longPressPending flag, closing the window in which a
 * release counts as a tap.
 */
package com.qualenix.photomeasures;

class ResetLongPressRunnable implements Runnable {
	final PrimitivesManager manager;
	
	ResetLongPressRunnable(PrimitivesManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void run() {
		manager.longPressPending = false;
	}
}
