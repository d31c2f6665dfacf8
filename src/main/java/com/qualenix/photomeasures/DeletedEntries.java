package com.qualenix.photomeasures;

public class DeletedEntries extends BaseActivity {
	DeletedEntriesAdapter adapter;

	void refreshViews() {
	}

	void updateSelectionState() {
	}
}
