/*
 * Re-filters the search adapter with the full current text on every change. It then hands a
 * SearchRefreshRunnable to runOnUiThread to redraw the list and the empty state. The before and
 * after callbacks do nothing.
 */
package com.qualenix.photomeasures;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {
	final Search search;
	
	SearchTextWatcher(Search search) {
		this.search = search;
	}	
	
	@Override
	public void afterTextChanged(Editable s) {}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		search.adapter.filter(s.toString());
		search.runOnUiThread((new SearchRefreshRunnable(this)));		
	}
}
