/*
 * Click handler that unlinks Dropbox through the shared manager, hands the settings screen a
 * UI-thread task that clears the stored linked setting and refreshes the Dropbox status, and then
 * closes the dialog.
 */
package com.qualenix.photomeasures;

import android.app.AlertDialog;
import android.view.View;

import com.qualenix.utils.DropboxManager;

class DropboxUnlinkDialogListener implements View.OnClickListener
{
    final Settings settings;

    final AlertDialog dialog;

    DropboxUnlinkDialogListener(Settings owner, AlertDialog alertDialog)
    {
        settings = owner;

        dialog = alertDialog;
    }

    @Override
    public void onClick(View v)
    {
        /* Launch unlinking process */
        DropboxManager.unlink();

        /* Update the settings screen on the UI thread */
        settings.runOnUiThread(new DropboxUnlinkTask(this));

        dialog.dismiss();
    }
}
