/*
 * Posted by LoadEntriesTask after loading; hides the controller's work indicator.
 */
package com.qualenix.utils;

class RefreshTask implements Runnable {
	final LoadEntriesTask loader;
	
	RefreshTask(LoadEntriesTask loader) {
		this.loader = loader;
	}
	
	@Override
	public void run() {
		loader.browser.controller.hideFileWip();
	}
}
