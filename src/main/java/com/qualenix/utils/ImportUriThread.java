/*
 * Imports an image from a content URI into a newly created entry, off the UI thread. It creates
 * the entry, processes the image, and saves the thumbnail and orientation info. It then commits
 * storage and the folder order and posts a refresh and the opening of the editor to the main
 * handler. On failure it deletes the half-made entry and posts itself to the main handler; the
 * failed flag makes that second run show an error toast and hide the progress view.
 */
package com.qualenix.utils;

import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;

import com.qualenix.photomeasures.R;

import java.io.File;
import java.io.InputStream;

class ImportUriThread implements Runnable {
	final FileBrowserActivity activity;
	final Uri data;
	final Context context;
	// posted back to the UI thread when the image cannot be read
	private Boolean failed = false;

	ImportUriThread(FileBrowserActivity activity, Uri data, Context context) {
		this.activity = activity;
		this.data = data;
		this.context = context;
	}

	@Override
	public void run() {
		// Second run on the main thread: it only reports the failure.
		if (failed) {
			ViewUtils.showShortToast(activity, ViewUtils.getStringSafe(R.string.kErrorImportPhoto));
			activity.hideFileWip();
			return;
		}

		activity.createNewMeasures();

		// Depends on createNewMeasures having set currentFile; its parent id is the target folder.
		FSEntry file = activity.currentFile;
		String folder = file.getParentId();

		ImageUtils.ProcessedImage processed = ImageUtils.processImage(data, readExif(), folder, file.getId());

		if (processed.image == null) {
			// Remove the half-made entry (its empty directory first, so it is not kept as restorable)
			DataStorage.deleteRecursive(new File(DataStorage.getDataFilePath(folder + "/" + file.getId())));
			activity.entryStore.deleteEntry(file.getId(), folder);
			activity.currentFile = null;

			failed = true;
			activity.mainHandler.post(this);
			return;
		}

		// The thumbnail is saved with the same orientation as the image.
		ImageUtils.saveThumbnail(processed.image, processed.orientation, folder, file.getId());

		ImageInfo info = new ImageInfo();
		info.orientation = processed.orientation;
		ImageUtils.writeImageInfo(info, folder, file.getId());

		// The image is recycled once the thumbnail and info are written.
		processed.image.recycle();

		// Storage and the folder order are committed only after the image files are written.
		activity.entryStore.commit();
		activity.entryStore.saveOrder(folder, false);

		activity.mainHandler.post(activity.refreshRunnable);
		activity.mainHandler.post(new OpenEditorTask(activity.filesView, file));
	}

	// The EXIF block of the image, null when it has no orientation
	private ExifInterface readExif() {
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(data);
			ExifInterface exif = new ExifInterface(in);
			// EXIF without an orientation tag is of no use here, so null is returned for it.
			if (exif.getAttribute(ExifInterface.TAG_ORIENTATION) != null) {
				return exif;
			}
		} catch (Exception e) {
			// No EXIF
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					ErrorLogger.logError(e);
				}
			}
		}
		return null;
	}
}
