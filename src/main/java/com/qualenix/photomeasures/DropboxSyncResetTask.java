/*
 * Runnable that takes the settings screen out of its synchronizing state by clearing the shared
 * isSynchronizing flag and restoring the synchronize button's label and Dropbox icon.
 */
package com.qualenix.photomeasures;

import android.widget.Button;

import com.qualenix.utils.ErrorLogger;

class DropboxSyncResetTask implements Runnable
{
    final Settings settings;

    DropboxSyncResetTask(Settings owner)
    {
        settings = owner;
    }

    @Override
    public void run()
    {
        try
        {
            /* Clear the synchronizing flag */
            settings.isSynchronizing = false;

            /* Restore the synchronize button */
            Button button = settings.findViewById(R.id.dropbox_synchronize);

            button.setText(R.string.kSynchronize);
            // Arguments are the left, top, right and bottom drawable resources, and 0 means none,
            // so the icon sits to the right of the text.
            button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropboxsync, 0);
        }
        catch (Exception e) { ErrorLogger.logError(e); }
    }
}
