/*
 * Runs an export of measured images off the UI thread, then hands the result to the activity.
 * doInBackground clears or creates a private export folder in the cache directory and runs one of
 * three routines: numbered JPEG copies for sharing, a multi-page PDF, or gallery export. Each
 * routine sends a progress message before each entry and advances exportedCount. onPostExecute
 * then reads exportedCount and exportedPaths, set during the background run, to warn about
 * failures and start a share chooser.
 */
package com.qualenix.photomeasures;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.pdfjet.A4;
import com.pdfjet.Image;
import com.pdfjet.ImageType;
import com.pdfjet.PDF;
import com.pdfjet.Page;
import com.qualenix.utils.DataStorage;
import com.qualenix.utils.ErrorLogger;
import com.qualenix.utils.FSEntry;
import com.qualenix.utils.FileBrowserActivity;
import com.qualenix.utils.ImageUtils;
import com.qualenix.utils.Point;
import com.qualenix.utils.ViewUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Export task
 * Modes:
 * 0 - share JPEG files
 * 1 - share PDF file
 * 2 - export JPEG files to gallery
 */
public class ExportTask extends AsyncTask<Void, Void, Integer> {

	public FileBrowserActivity activity = null;
	public int exportMode = 0;
	private final String exportDir;
	/**
	 * Also serves as the index of the next temporary JPEG in PDF mode, so temporary files stay
	 * numbered from 0 without gaps even when some entries fail.
	 */
	private int exportedCount = 0; // number of images exported so far
	private int totalCount = 0;
	/**
	 * Only saveJpeg fills this, and it adds a path only after the image is saved, so in JPEG share
	 * mode its first exportedCount items are the shared files.
	 */
	private ArrayList<String> exportedPaths = new ArrayList<>(10); // paths of files so far exported
	private ArrayList<FSEntry> entries = null;

	//-------------------------------------------------------------------------------------------

	/**
	 * Constructor
	 * @param aEntries array of file system entries to process
	 * @param aActivity reference to activity
	 * @param aExportMode one of:
	 *   0 - share JPEG files
	 *   1 - share PDF file
	 *   2 - export JPEG files to gallery
	 */
	public ExportTask(ArrayList<FSEntry> aEntries, FileBrowserActivity aActivity, int aExportMode){
		// Copies the list so that later changes to the caller's list do not affect the entries
		// this task iterates.
		entries = new ArrayList<>(aEntries);
		activity = aActivity;
		exportMode = aExportMode;
		exportDir = aActivity.getCacheDir() + "/export/";
	}

	//-------------------------------------------------------------------------------------------

	/**
	 * Exports JPEG files to a cache folder
	 */
	private void exportJpegs(){
		try{
			FSEntry e;
			for(Iterator<FSEntry> i = entries.iterator(); i.hasNext(); ){
				e = i.next();
				reportProgress();
				try{
					// A failure is logged and skipped without counting, so one bad entry does not
					// stop the rest.
					saveJpeg(e);
					exportedCount++;
				}catch(Exception ex){
					ErrorLogger.logError(ex);}
			}
		}catch(Exception ex){
			ErrorLogger.logError(ex);}
	}//--------------------------------------------------------------------------------------------

	/**
	 * Simple method for exporting JPEG files to the gallery
	 */
	private void exportJpegsSimple(){
		try{
			FSEntry e;
			// The counter advances for each entry even when export fails, because saveBitmap logs
			// its own exceptions and never throws.
			for(Iterator<FSEntry> i = entries.iterator(); i.hasNext(); exportedCount++){
				e = i.next();
				reportProgress();
				saveBitmap(e);
			}
		}catch(Exception ex){
			ErrorLogger.logError(ex);}
	}//--------------------------------------------------------------------------------------------

	/**
	 * Exports a PDF file to a cache folder
	 */
	private void exportPdf(){
		int exportRes = AppSettings.getExportRes();
		Boolean compress = AppSettings.getCompressExports();

		try{
			// Lowers the export resolution setting and turns on compression while the temporary
			// JPEGs are written; the finally block puts the saved values back even if the loop
			// throws.
			AppSettings.updateExportRes(12);
			AppSettings.updateCompressExports(true);
			FSEntry e;
			for(Iterator<FSEntry> i = entries.iterator(); i.hasNext(); ){
				e = i.next();
				reportProgress();
				try{
					Bitmap b = ImageUtils.loadMeasuredImage(e.getId(), e.getParentId());
					// Names are ef-0, ef-1 and so on from exportedCount, which the page loop below
					// rebuilds by index.
					ImageUtils.saveJpegFile(b, exportDir + "ef-" + exportedCount, true);
					b.recycle();
					exportedCount++;
				}catch(Exception ex){
					ErrorLogger.logError(ex);}
			}
		}catch(Exception ex){
			ErrorLogger.logError(ex);
		}finally{
			AppSettings.updateExportRes(exportRes);
			AppSettings.updateCompressExports(compress);

			// Built in finally, so the PDF holds every image written before any failure in the
			// loop above.
			if(exportedCount > 0){
				PDF doc = null;
				try{
					String fn = exportDir + ViewUtils.getStringSafe(R.string.kExportName) + ".pdf";
					OutputStream fos = new BufferedOutputStream(new FileOutputStream(fn));
					doc = new PDF(fos);

					for(int i = 0; i < exportedCount; i++){
						// The page is added before its image loads, so an image that fails to load
						// leaves a blank page.
						Page page = new Page(doc, A4.PORTRAIT);
						fn = exportDir + "ef-" + i;
						BufferedInputStream in = null;
						try{
							in = new BufferedInputStream(new FileInputStream(fn));
							Image img = new Image(doc, in, ImageType.JPG);

							// fit bitmap in page margins
							float margin = 80.0f;
							// The 80-point margin is subtracted once from each dimension, leaving
							// 40 points per side once the image is centred.
							Point p1 = Point.of(A4.PORTRAIT[0] - margin, A4.PORTRAIT[1] - margin);
							// With A4 at 595 by 842 points, a 1000 by 800 image gives
							// min(515/1000, 762/800) = 0.515; min with 1 below means smaller
							// images are never enlarged.
							float sf = Math.min(p1.x / img.getWidth(), p1.y / img.getHeight());

							float scaleFactor = Math.min(1, sf);
							if(scaleFactor < 1){
								img.scaleBy(scaleFactor);
							}
							// Centres the scaled image: the 515 by 412 example lands at (40, 215).
							p1 = Point.of((A4.PORTRAIT[0] - img.getWidth()) / 2.0f,
								(A4.PORTRAIT[1] - img.getHeight()) / 2.0f);
							img.setPosition(p1.x, p1.y);
							img.drawOn(page);
						}catch(Exception e){
							ErrorLogger.logError(e);
						}finally{
							try{
								if(in != null){
									in.close();}
							}catch(IOException e){
								ErrorLogger.logError(e);}
						}
					}
				}catch(Exception e){
					ErrorLogger.logError(e);
					// A zero count makes sharePdf show the error toast and skip sharing.
					exportedCount = 0;
				}finally{
					try{
						if(doc != null){
							doc.close();}
					}catch(Exception e){
						ErrorLogger.logError(e);
					}
				}
			}
		}
	}//--------------------------------------------------------------------------------------------

	/**
	 * Obtains URIs for images exported so far
	 * uses exportedCount and exportedPaths variables
	 * @return array of URIs
	 */
	private ArrayList<Uri> getExportUris(){
		ArrayList<Uri> uris = new ArrayList<>();
		// A path that cannot be turned into a content URI is logged and left out, so the list can
		// be shorter than exportedCount.
		for(int i = 0; i < exportedCount; i++){
			try{
				String s = exportedPaths.get(i);
				File f = new File(s);
				Uri uri = FileProvider.getUriForFile(ViewUtils.context, "com.qualenix.photomeasures.provider", f);
				uris.add(uri);
			}catch(Exception e){
				ErrorLogger.logError(e);}
		}
		return uris;
	}//--------------------------------------------------------------------------------------------

	/**
	 * Shares JPEGs saved before
	 */
	private void shareImages(){
		// For example 5 requested and 3 exported shows "2 " followed by the plural error text.
		if(exportedCount < totalCount){
			if(totalCount == 1){
				ViewUtils.showShortToast(activity, ViewUtils.getStringSafe(R.string.kExportingErrorDetails));
			}else{
				ViewUtils.showShortToast(activity,
					(totalCount - exportedCount) + " " +
					ViewUtils.getStringSafe(R.string.kExportingErrorDetailsPlural));
			}
		}
		ArrayList<Uri> uris = getExportUris();

		// Several files go out as one multiple-send intent; a single file uses a plain send; an
		// empty list starts nothing.
		if(uris.size() > 1){
			Intent originalIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			originalIntent.setType("image/jpeg");
			originalIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			originalIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Intent chooserIntent = Intent.createChooser(originalIntent,
				ViewUtils.getStringSafe(R.string.kSendImages));
			activity.startActivity(chooserIntent);
		}else if(uris.size() == 1){
			Uri uri = uris.get(0);
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/jpeg");
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			activity.startActivity(Intent.createChooser(shareIntent, ViewUtils.getStringSafe(R.string.kSendImage)));
		}
	}//--------------------------------------------------------------------------------------------

	/**
	 * Shares PDF saved before
	 */
	private void sharePdf(){
		if(exportedCount < totalCount){
			if(totalCount == 1){
				ViewUtils.showShortToast(activity, ViewUtils.getStringSafe(R.string.kExportingErrorDetails));
			}else{
				ViewUtils.showShortToast(activity,
					(totalCount - exportedCount) + " " +
					ViewUtils.getStringSafe(R.string.kExportingErrorDetailsPlural));
			}
		}
		if(exportedCount > 0){
			String fn = exportDir + ViewUtils.getStringSafe(R.string.kExportName) + ".pdf";
			File f = new File(fn);
			Uri uri = FileProvider.getUriForFile(ViewUtils.context,
				"com.qualenix.photomeasures.provider", f);
			// The URI is built before the check, but the chooser opens only when the PDF was
			// actually written.
			if(f.exists()){
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("application/pdf");
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				activity.startActivity(Intent.createChooser(shareIntent,
					ViewUtils.getStringSafe(R.string.kSendPDF)));
			}
		}
	}//--------------------------------------------------------------------------------------------

	//-------------------------------------------------------------------------------------------

	private void reportProgress(){
		Message msg = Message.obtain();
		msg.arg1 = FileBrowserActivity.EXPORT_PROGRESS_STATUS;
		// One-based number of the entry about to be processed: 1 before the first entry.
		msg.arg2 = exportedCount + 1;
		try{
			activity.exportMessenger.send(msg);
		}catch(RemoteException e){
			ErrorLogger.logError(e);}
	}//--------------------------------------------------------------------------------------------

	@Override
	protected Integer doInBackground(Void... params){
		// Resets the counter so that the returned value and onPostExecute reflect only this run.
		exportedCount = 0;
		totalCount = params.length;

		// empty or create export folder
		File exportFolder = new File(exportDir);
		// Deletes the files left by an earlier export so stale images and PDFs are not shared
		// again.
		if(exportFolder.exists()){
			String[] fn = exportFolder.list();
			if(fn != null)
				for(int i = 0; i < fn.length; i++)
					new File(exportFolder, fn[i]).delete();
		}else{
			// A new folder gets a no-media marker from DataStorage.createNoMediaFile.
			exportFolder.mkdirs();
			DataStorage.createNoMediaFile(exportFolder.getAbsolutePath());
		}

		switch(exportMode){
		case 0:
			exportJpegs();
			break;
		case 1:
			exportPdf();
			break;
		case 2:
			exportJpegsSimple();
			break;
		default:
			Log.e("pm", "Unsupported export mode");
			break;
		}

		// Counts successful entries in modes 0 and 1 and attempted entries in mode 2.
		return exportedCount;
	}//--------------------------------------------------------------------------------------------

	/**
	 * Saves JPEG file to an export folder
	 * @param e file system entry
	 */
	private void saveJpeg(FSEntry e){
		String baseName = fileNameFor(e);
		String ext = ".jpg";
		String fileName = baseName + ext;
		String fullPath = exportDir + fileName;

		// check for duplicates
		String add = "-";
		int number = 1;
		// Matches ignore case; each clash appends the next number and restarts the scan, because
		// the new name may clash with an earlier path. With p-a.jpg and p-a-1.jpg already used, a
		// third p-a becomes p-a-2.jpg.
		for(int i = 0; i < exportedPaths.size(); i++){
			if(fullPath.equalsIgnoreCase(exportedPaths.get(i))){
				fileName = baseName + add + number + ext;
				fullPath = exportDir + fileName;
				number++;
				i = -1; // restart the check from the first path
			}
		}

		Bitmap b = ImageUtils.loadMeasuredImage(e.getId(), e.getParentId());
		ImageUtils.saveJpegFile(b, fullPath, true);
		b.recycle();

		// Added only after a successful save, so a failed entry never reserves a name.
		exportedPaths.add(fullPath);
	}//--------------------------------------------------------------------------------------------

	/**
	 * Saves FS entry in a simple way
	 * @param e file system entry
	 */
	private void saveBitmap(FSEntry e){
		try{
			String fileName = fileNameFor(e);
			Bitmap b = ImageUtils.loadMeasuredImage(e.getId(), e.getParentId());
			// Gallery export leaves exportedPaths unchanged, which is why mode 2 shares nothing
			// afterwards.
			ImageUtils.exportToGallery(b, fileName);
			b.recycle();
		}catch(Exception ex){
			ErrorLogger.logError(ex);}
	}//--------------------------------------------------------------------------------------------

	@Override
	protected void onPostExecute(Integer result){
		// The progress indicator is hidden before any chooser opens or any toast appears.
		activity.hideExportWip();
		switch(exportMode){
		case 0:
			shareImages();
			break;
		case 1:
			sharePdf();
			break;
		case 2:
			break;
		default:
			Log.e("pm", "Unsupported export mode");
			break;
		}
	}//--------------------------------------------------------------------------------------------

	/**
	 * Generates name for the FS entry file to export
	 * @param e file system entry
	 * @return base file name (without extension)
	 */
	private String fileNameFor(FSEntry e){
		String fileName = e.getName();
		// Empty or missing names fall back to the localized export name.
		if(fileName == null || fileName.length() == 0){
			fileName = ViewUtils.getStringSafe(R.string.kExportName);
		}
		try{
			DataStorage ds = DataStorage.getInstance();
			// A failed parent lookup is logged and the name is used without a prefix.
			FSEntry parent = ds.findEntry(e.getParentId());
			String parentName = parent.getName();
			if(parentName.length() > 0){
				fileName = parentName + "-" + fileName;
			}
		}catch(Exception ex){
			ErrorLogger.logError(ex);}
		// Each listed character is replaced with a dash: parent "Kitchen" with name "Wall: 3/4"
		// gives "Kitchen-Wall- 3-4".
		final String invalidChars = "|\\?*<\":>+[]/',;";
		for(int i = 0; i < invalidChars.length(); i++){
			int index = fileName.indexOf(invalidChars.charAt(i));
			if(index >= 0){
				fileName = fileName.replace(invalidChars.charAt(i), '-');
			}
		}
		return fileName;
	}//--------------------------------------------------------------------------------------------
}
