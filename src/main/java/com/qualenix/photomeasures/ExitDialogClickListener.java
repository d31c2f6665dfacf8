/*
 * Closes the PhotoMeasures activity when any button of the dialog it is attached to is pressed.
 */
package com.qualenix.photomeasures;

import android.content.DialogInterface;

class ExitDialogClickListener implements DialogInterface.OnClickListener {
	final PhotoMeasures activity;
	
	ExitDialogClickListener(PhotoMeasures activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();				
	}
}
