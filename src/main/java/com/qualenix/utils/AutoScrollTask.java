/*
 * Repeating auto-scroll step: pages the shared BrowserScrollView according to autoScrollDirection,
 * then reposts itself every 1300 ms until it is removed from the handler.
 */
package com.qualenix.utils;

class AutoScrollTask implements Runnable {
	final BrowserScrollView scrollView;
	
	AutoScrollTask(BrowserScrollView browserScrollView) {
		scrollView = browserScrollView;
	}
	@Override
	public void run() {
		if(scrollView.autoScrollDirection < 0)
			scrollView.pageUp();
		else if(scrollView.autoScrollDirection > 0)
			scrollView.pageDown();
		scrollView.handler.postDelayed(scrollView.autoScrollRunnable, 1300);				
	}
}
