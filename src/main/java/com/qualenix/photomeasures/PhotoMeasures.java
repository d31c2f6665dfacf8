/*
 * In the browser's normal state, Back opens a yes/no exit confirmation, built in onCreateDialog
 * with ExitDialogClickListener on the yes button; in any other browser state Back uses the base
 * behaviour.
 */
package com.qualenix.photomeasures;

import android.app.AlertDialog;
import android.app.Dialog;

import com.qualenix.utils.FileBrowserActivity;
import com.qualenix.utils.FileBrowserStates;

public class PhotoMeasures extends FileBrowserActivity {

	private static final int EXIT_DIALOG = 300;

	@Override
	public void onBackPressed() {
		if (browserState == FileBrowserStates.eFileBrowserNormal) {
			runOnUiThread(new ShowDialogRunnable(this, EXIT_DIALOG));
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == EXIT_DIALOG) {
			return new AlertDialog.Builder(this)
					.setMessage(R.string.kExitConfirm)
					.setPositiveButton(android.R.string.yes, new ExitDialogClickListener(this))
					.setNegativeButton(android.R.string.no, null)
					.create();
		}
		return super.onCreateDialog(id);
	}
}
