package com.qualenix.photomeasures;

public class Search extends BaseActivity {
	SearchResultsAdapter adapter;

	void updateEmptyState() {
	}
}
