package com.qualenix.photomeasures;

class DropboxUnlinkTask implements Runnable
{
    final DropboxUnlinkDialogListener owner;

    DropboxUnlinkTask(DropboxUnlinkDialogListener o)
    {
        owner = o;
    }

    /**
     * Clears the stored link flag, then refreshes the screen. The refresh result is ignored, so no
     * polling is started here.
     */
    @Override
    public void run()
    {
        /* Clear the application setting */
        AppSettings.updateDropboxLinked(false);

        /* Refresh the Dropbox status of the settings screen */
        owner.settings.updateDropboxStatus();
    }
}
