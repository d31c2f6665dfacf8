/*
 * Background writer for DeletedEntriesManager that calls saveEntries while a snapshot is owed, so
 * saves scheduled mid-write go out in the same run. It then clears the manager's task reference so
 * the next scheduleSave starts a new task.
 */
package com.qualenix.photomeasures;

import android.os.AsyncTask;

public class SaveEntriesTask extends AsyncTask<Void, Void, Void> {
    private DeletedEntriesManager manager = null;

    public SaveEntriesTask(DeletedEntriesManager manager) {
        this.manager = manager;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // save all pending entries
        while(manager.hasSavedEntries()) {
            manager.saveEntries();
        }
        return null;
    }

    // called on the UI thread
    @Override
    protected void onPostExecute(Void nothing) {
        manager.clearSaveTask();
    }
}
