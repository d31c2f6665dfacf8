package com.qualenix.photomeasures;

import android.content.DialogInterface;

class DropboxStatusDismissListener implements DialogInterface.OnDismissListener
{
    final Settings settings;

    DropboxStatusDismissListener(Settings owner)
    {
        settings = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        /* Show the new link state, and poll while the first upload runs */
        settings.handler.post(settings.syncPollTask);
    }
}
