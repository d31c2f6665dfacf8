/*
 * Repeating poll that asks the settings screen to refresh its Dropbox status and posts itself
 * again on that screen's handler every 2000 ms until the refresh reports true.
 */
package com.qualenix.photomeasures;

import com.qualenix.utils.ErrorLogger;

class DropboxSyncPollTask implements Runnable
{
    final Settings settings;

    DropboxSyncPollTask(Settings owner)
    {
        settings = owner;
    }

    @Override
    public void run()
    {
        // An exception is logged and ends the polling, because nothing is posted again.
        try
        {
            /* Check again later while the status update returns false */
            if (settings.updateDropboxStatus() == false)
            { settings.handler.postDelayed(settings.syncPollTask, 2000); }
        }
        catch (Exception e) { ErrorLogger.logError(e); }
    }
}
