/*
 * Click handler that closes the alert dialog it was given at construction, so a dialog button can
 * act as a plain dismiss.
 */
package com.qualenix.photomeasures;

import android.app.AlertDialog;
import android.view.View;

class DialogDismissListener implements View.OnClickListener
{
    final Settings settings;

    final AlertDialog dialog;

    DialogDismissListener(Settings owner, AlertDialog alertDialog)
    {
        settings = owner;

        dialog = alertDialog;
    }

    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
    }
}
