/*
 * Lists the deleted entries as an expandable list whose groups are all kept expanded, with the "no
 * file" view shown only when there are none. The adapter holds the selection. Restoring passes
 * each selected entry to the deleted-entries manager, schedules one save, and reports the count on
 * the UI thread.
 */
package com.qualenix.photomeasures;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.qualenix.utils.DataStorage;
import com.qualenix.utils.FSDeletedEntry;

public class DeletedEntries extends BaseActivity {
	DeletedEntriesAdapter adapter;

	private ExpandableListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deleted_entries);

		adapter = new DeletedEntriesAdapter(this);

		list = findViewById(R.id.deleted_list);
		list.setAdapter(adapter);
		list.setOnChildClickListener(new DeletedEntryClickListener(this));

		/* After onResume, when ViewUtils holds this screen for its strings and toasts */
		list.post(new EmptyStateRunnable(this, this));
	}

	void refreshViews() {
		int count = adapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			list.expandGroup(i);
		}

		findViewById(R.id.nofile).setVisibility((count == 0) ? View.VISIBLE : View.GONE);
	}

	void updateSelectionState() {
		int count = adapter.getSelectedEntries().size();

		Button restore = findViewById(R.id.restore_button);
		restore.setEnabled(count > 0);
		// With three entries selected the label reads the restore text followed by " (3)". With
		// none it is the bare text and the button is disabled.
		restore.setText(getString(R.string.kRestore) + ((count > 0) ? " (" + count + ")" : ""));
	}

	public void onRestoreClick(View view) {
		DeletedEntriesManager manager = DataStorage.getInstance().getDeletedEntries();

		// Counts only the entries the manager reports as restored, so the number can be lower than
		// the selection.
		int count = 0;
		for (FSDeletedEntry entry : adapter.getSelectedEntries()) {
			if (manager.restoreEntry(entry)) {
				count++;
			}
		}
		adapter.getSelectedEntries().clear();

		manager.scheduleSave();

		runOnUiThread(new RestoreDoneRunnable(this, count, this));
	}
}
