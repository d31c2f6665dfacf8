/*
 * Runs the search screen: the results list is fed by a SearchResultsAdapter, and text changes and
 * editor actions go to listeners that are each given this activity. updateEmptyState expands every
 * result group and then decides whether the empty message shows.
 */
package com.qualenix.photomeasures;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

public class Search extends BaseActivity {
	SearchResultsAdapter adapter;

	private EditText searchText;
	private ExpandableListView results;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		adapter = new SearchResultsAdapter(this);

		results = findViewById(R.id.search_results);
		results.setAdapter(adapter);
		results.setOnChildClickListener(new SearchChildClickListener(this));

		searchText = findViewById(R.id.search_text);
		searchText.addTextChangedListener(new SearchTextWatcher(this));
		searchText.setOnEditorActionListener(new SearchEditorActionListener(this));
	}

	void updateEmptyState() {
		int count = adapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			results.expandGroup(i);
		}

		// The message shows only when text has been typed and no group came back; an empty field
		// keeps it hidden even with no results.
		if (count == 0 && searchText.length() != 0) {
			findViewById(R.id.search_empty).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.search_empty).setVisibility(View.GONE);
		}
	}
}
