/*
 * A click closes the dialog, calls the activity's showExportWip and starts an ExportTask over the
 * entries in the activity's export selection. It passes this listener's export mode, which is 0
 * unless a subclass passes another.
 */
package com.qualenix.utils;

import android.app.Dialog;
import android.view.View;

import com.qualenix.photomeasures.ExportTask;

import java.util.ArrayList;

class ExportImageListener implements View.OnClickListener {
	final FileBrowserActivity activity;
	final Dialog dialog;
	final int exportMode;

	ExportImageListener(FileBrowserActivity activity, Dialog dialog) {
		this(activity, dialog, 0);
	}

	ExportImageListener(FileBrowserActivity activity, Dialog dialog, int exportMode) {
		this.activity = activity;
		this.dialog = dialog;
		this.exportMode = exportMode;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.showExportWip();
		ArrayList<FSEntry> entries = activity.exportSelection.getEntries();
		new ExportTask(entries, activity, exportMode).execute(new Void[entries.size()]);
	}
}
