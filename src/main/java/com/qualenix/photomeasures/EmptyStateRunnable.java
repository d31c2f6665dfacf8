/*
 * Shows the "nofile" view when the adapter has no groups and hides it otherwise. It then refreshes
 * the views and selection state and shows the kRestoreSelectPhotos string as a toast.
 */
package com.qualenix.photomeasures;

import android.app.Activity;
import android.view.View;

import com.qualenix.utils.ViewUtils;

class EmptyStateRunnable implements Runnable {
    final DeletedEntries entries;
    final Activity activity;

    EmptyStateRunnable(DeletedEntries entries, Activity activity) {
        this.entries = entries;
        this.activity = activity;
    }

    @Override
    public void run() {
        if(entries.adapter.getGroupCount() == 0) {
            entries.findViewById(R.id.nofile).setVisibility(View.VISIBLE);
        } else {
            entries.findViewById(R.id.nofile).setVisibility(View.GONE);
        }

        entries.refreshViews();

        entries.updateSelectionState();

        ViewUtils.showToastAt(activity, ViewUtils.getStringSafe(R.string.kRestoreSelectPhotos), false, false);
    }
}
