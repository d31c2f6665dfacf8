/*
 * Click handler for a dialog button that starts the Dropbox linking flow through the shared
 * manager and then closes the dialog it was built with.
 */
package com.qualenix.photomeasures;

import android.app.AlertDialog;
import android.view.View;

import com.qualenix.utils.DropboxManager;

class DropboxLinkDialogListener implements View.OnClickListener
{
    final Settings settings;

    final AlertDialog dialog;

    DropboxLinkDialogListener(Settings owner, AlertDialog alertDialog)
    {
        settings = owner;

        dialog = alertDialog;
    }

    @Override
    public void onClick(View v)
    {
        /* Launch linking process */
        DropboxManager.link();

        dialog.dismiss();
    }
}
