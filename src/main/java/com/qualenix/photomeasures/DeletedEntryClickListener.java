/*
 * Handles taps on child rows of the deleted-entries list. It fetches the FSDeletedEntry at the
 * tapped position, toggles its selection in the adapter, then has DeletedEntries refresh its
 * selection state. A null child returns false, leaving the click unhandled.
 */
package com.qualenix.photomeasures;

import android.view.View;
import android.widget.ExpandableListView;

import com.qualenix.utils.FSDeletedEntry;

class DeletedEntryClickListener implements ExpandableListView.OnChildClickListener {
    final DeletedEntries entries;

    DeletedEntryClickListener(DeletedEntries entries) {
        this.entries = entries;
    }


    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        FSDeletedEntry selectedEntry = (FSDeletedEntry)entries.adapter.getChild(groupPosition, childPosition);

        if(selectedEntry != null) {
            entries.adapter.toggleSelection(selectedEntry, v);

            entries.updateSelectionState();

            return true;
        }

        return false;
    }
}
