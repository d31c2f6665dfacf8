/*
 * After a restore, reloads the adapter's entries, notifies the list of the change, refreshes views
 * and selection state, and toasts how many files came back.
 */
package com.qualenix.photomeasures;

import android.app.Activity;

import com.qualenix.utils.ViewUtils;

class RestoreDoneRunnable implements Runnable {
    final DeletedEntries entries;
    final int count;
    final Activity activity;

    RestoreDoneRunnable(DeletedEntries entries, int count, Activity activity) {
        this.entries = entries;
        this.count = count;
        this.activity = activity;
    }

    @Override
    public void run() {
        // refresh list
        entries.adapter.loadEntries();
        entries.adapter.notifyDataSetChanged();

        entries.refreshViews();

        entries.updateSelectionState();

        String toastMsg = "";
        // Counts 0 and 1 use the singular string, so 1 gives "1 " plus kFileRestored; 2 or more
        // use kFilesRestored.
        if(count<2) {
            toastMsg = count + " " + ViewUtils.getStringSafe(R.string.kFileRestored);
        } else {
            toastMsg = count + " " + ViewUtils.getStringSafe(R.string.kFilesRestored);
        }

        ViewUtils.showToastAt(activity,
                toastMsg,
                false, false);
    }
}
