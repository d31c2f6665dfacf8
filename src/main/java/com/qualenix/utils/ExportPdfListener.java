/*
 * Export listener that passes mode 1 to the shared image-export listener.
 */
package com.qualenix.utils;

import android.app.Dialog;

class ExportPdfListener extends ExportImageListener {

	ExportPdfListener(FileBrowserActivity activity, Dialog dialog) {
		super(activity, dialog, 1);
	}
}
