/*
 * Hides browser's container, then starts a LoadEntriesTask for target, which later fades target's
 * container back in.
 */
package com.qualenix.utils;

import android.view.View;

class StartLoadTask implements Runnable {
	
	final Files target;
	final Files browser;
	
	StartLoadTask(Files browser, Files target) {
		this.browser = browser;
		this.target = target;		
	}
	
	@Override
	public void run() {
		browser.container.setVisibility(View.INVISIBLE);
		new LoadEntriesTask().execute(target);  
	}
}
