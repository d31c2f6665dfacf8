/*
 * Posted to the UI thread after each filter; it refreshes the search list and its empty-state
 * display.
 */
package com.qualenix.photomeasures;

class SearchRefreshRunnable implements Runnable {
	final SearchTextWatcher owner;

	SearchRefreshRunnable(SearchTextWatcher owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.search.adapter.notifyDataSetChanged();
		owner.search.updateEmptyState();
	}
}
