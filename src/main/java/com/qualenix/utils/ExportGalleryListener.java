/*
 * Same as ExportImageListener, but it starts ExportTask with export mode 2.
 */
package com.qualenix.utils;

import android.app.Dialog;

class ExportGalleryListener extends ExportImageListener {

	ExportGalleryListener(FileBrowserActivity activity, Dialog dialog) {
		super(activity, dialog, 2);
	}
}
