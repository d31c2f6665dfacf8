/*
 * Handles imported photos and their measurement renderings. processImage decodes a content Uri,
 * halves it until its longer side fits 2048, rotates it by EXIF data and saves it as the entry's
 * jpg, retrying at coarser sample sizes on OutOfMemoryError. saveThumbnail cuts a 200-pixel square
 * ctf image from a bitmap. The load methods read these files through decodeScaled, which also sets
 * Primitive.sampleScale. drawMeasures renders primitives over an image through an off-screen
 * MeasuresZoomView. Orientation and inversion flags are kept in the entry's xfo file via
 * readImageInfo and writeImageInfo, and entry saves are followed by DropboxManager.syncEntry.
 */
package com.qualenix.utils;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.qualenix.photomeasures.AppSettings;
import com.qualenix.photomeasures.MainApplication;
import com.qualenix.photomeasures.MeasuresZoomView;
import com.qualenix.photomeasures.Primitive;
import com.qualenix.photomeasures.PrimitivesManager;
import com.qualenix.photomeasures.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ImageUtils {

	/**
	 * Used only for the file names of gallery exports.
	 */
	private static String imageExtension = ".jpg";

	/**
	 * The longest side, in pixels, that processed images and the default export size are held to.
	 */
	public static int getMaxSize() {
		return 2048;
	}

	/**
	 * Shrinks the image by repeated halving and then one exact resize, recycling only the
	 * intermediate bitmaps it made. Example: 4000x3000 to 200x150 goes through 2000x1500,
	 * 1000x750, 500x375 and 250x187, then becomes 200x150. The loop stops once either halved side
	 * would reach or fall below the target.
	 */
	public static Bitmap scaleBitmap(Bitmap inBitmap, int width, int height, Boolean antialias) {
		Bitmap src = inBitmap;
		Bitmap dst;
		int dstWidth = inBitmap.getWidth() / 2;
		int dstHeight = inBitmap.getHeight() / 2;

		while (dstWidth > width && dstHeight > height) {
			dst = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, antialias);
			if (src != inBitmap) {
				src.recycle();
				src = null;
			}
			src = dst;
			dstWidth = (int) (dstWidth / 2.0f);
			dstHeight = (int) (dstHeight / 2.0f);
		}

		if (src != inBitmap) {
			// still a step left to go down
			dst = Bitmap.createScaledBitmap(src, width, height, antialias);
			src.recycle();
			src = null;
		} else {
			// No halving took place, so the input is scaled directly and left for the caller.
			dst = Bitmap.createScaledBitmap(inBitmap, width, height, antialias);
		}
		return dst;
	}

	/**
	 * Thumbnails (ctf) get no second decode attempt after an OutOfMemoryError. With maxResolution
	 * the cap is the longer display side but at least 1024, for example 1920 on a 1080x1920
	 * screen. Otherwise the cap is 0, which means a full-size decode.
	 */
	private static Bitmap loadScaledImage(String path, String extension, Boolean maxResolution) {
		String filePath = DataStorage.getNamedDataPath(path, extension);
		return decodeScaled(
				filePath,
				!extension.equalsIgnoreCase("ctf"),
				maxResolution ? Math.max(
						ViewUtils.getDisplay().getWidth() > ViewUtils.getDisplay().getHeight() ? ViewUtils
								.getDisplay().getWidth() : ViewUtils.getDisplay().getHeight(), 1024)
						: 0);
	}

	/**
	 * Builds dir/fname and reads that entry's ctf thumbnail at full size.
	 */
	public static Bitmap loadBitmapFromDir(String fname, String dir) {
		return loadThumbnail(dir + "/" + fname);
	}

	/**
	 * Returns Left or the default Up. EXIF data decides when present; otherwise the MediaStore
	 * value from getExifOrientation decides. A landscape or square bitmap becomes Left for EXIF 1
	 * or 3, or for a MediaStore value of 180 or of 0 and below, which includes the -1 returned
	 * when no row is found. A portrait bitmap becomes Left for EXIF 6 or 8, or for MediaStore 90
	 * or 270. Any exception, such as a non-numeric tag, is logged and Up is returned.
	 */
	public static ImageOrientation readOrientation(Bitmap img, Uri uri, ExifInterface exif) {
		ImageOrientation imageOrientation = ImageOrientation.UIImageOrientationUp;
		try {
			int exifOrientation = 0;
			if (exif != null) {
				String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION); // 8 or 6 = vertical shot
				if (orientString != null)
					exifOrientation = Integer.parseInt(orientString);
			}

			if (img.getWidth() >= img.getHeight()) // horizontal shot
			{
				if (exifOrientation != 0) // has EXIF data
				{
					if (exifOrientation == 1 || exifOrientation == 3)
						imageOrientation = ImageOrientation.UIImageOrientationLeft;
				} else {
					int orientation = ImageUtils.getExifOrientation(uri);
					if (orientation <= 0 || orientation == 180)
						imageOrientation = ImageOrientation.UIImageOrientationLeft;
				}
			} else {
				// image is vertical
				if (exifOrientation != 0) {
					if (exifOrientation == 6 || exifOrientation == 8)
						imageOrientation = ImageOrientation.UIImageOrientationLeft;
				} else {
					int orientation = ImageUtils.getExifOrientation(uri);
					if (orientation == 90 || orientation == 270)
						imageOrientation = ImageOrientation.UIImageOrientationLeft;
				}
			}
		} catch (Exception e1) {
			ErrorLogger.logError(e1);
		}
		return imageOrientation;
	}

	/**
	 * Result holder filled by processImageAtSize; image stays null if every decode attempt fails.
	 */
	public static class ProcessedImage {
		Bitmap image = null;
		ImageOrientation orientation = ImageOrientation.UIImageOrientationUp;
	}

	/**
	 * The stored integer is used as an index into ImageOrientation.values(), so the value written
	 * by writeImageInfo must match the constant's declaration position. readInt is given Up's
	 * value as its default.
	 */
	public static ImageInfo readImageInfo(String workingName, String workingDir) {
		String path = DataStorage.getEntryDataPath(workingName, workingDir, "xfo");
		OrderFile of = new OrderFile(path);
		ImageInfo info = new ImageInfo();
		int ord = of.readInt("ImageInformation", ImageOrientation.UIImageOrientationUp.getValue());
		info.orientation = ImageOrientation.values()[ord];
		info.inverted = of.readBoolean("ImageInverted", false);
		return info;
	}

	/**
	 * Starts at sample size 1 with orientation detection on. The caller must check image for null.
	 */
	public static ProcessedImage processImage(Uri uri, ExifInterface exif,
			String workingDir, String workingName) {
		ProcessedImage processedImage = new ProcessedImage();
		processImageAtSize(uri, exif, workingDir, workingName, 1, true, processedImage);
		return processedImage;
	}

	/**
	 * On OutOfMemoryError the partial bitmaps are recycled and the whole step repeats with double
	 * the sample size. At most the sample sizes 1, 2 and 4 are tried.
	 */
	private static void processImageAtSize(Uri uri, ExifInterface exif,
			String workingDir, String workingName, int scale, Boolean detectOrient,
			ProcessedImage processedImage) {
		Bitmap sampledImage = null;
		Bitmap bitmap0 = null;

		try {
			// An OutOfMemoryError from this decode reaches the catch below, because decodeUri
			// catches only Exception. A null result ends the attempt with no image saved.
			sampledImage = ImageUtils.decodeUri(uri, scale);

			if (sampledImage == null)
				return;

			int maxSize = ImageUtils.getMaxSize();

			int width = sampledImage.getWidth();
			int height = sampledImage.getHeight();

			// Halves both sides until the longer one is at most getMaxSize(). For example,
			// 6000x4000 becomes 3000x2000, then 1500x1000.
			if (height > width) {
				while (height > maxSize) {
					height = (int) (height / 2.0f);
					width = (int) (width / 2.0f);
				}
			} else if (height < width) {
				while (width > maxSize) {
					width = (int) (width / 2.0f);
					height = (int) (height / 2.0f);
				}
			} else {
				while (height > maxSize) {
					height = (int) (height / 2.0f);
					width = (int) (width / 2.0f);
				}
			}

			// Detection runs on the sampled bitmap before it is rescaled. The flag is cleared so
			// that a retry after a later OutOfMemoryError keeps this result instead of detecting
			// again.
			if (detectOrient) {
				processedImage.orientation = readOrientation(sampledImage, uri, exif);
				detectOrient = false;
			}

			bitmap0 = Bitmap.createScaledBitmap(sampledImage, width, height, true);

			// createScaledBitmap may return its input when the size is unchanged, so only a
			// distinct source is recycled.
			if (sampledImage != bitmap0) {
				sampledImage.recycle();
				sampledImage = null;
			}

			int exifOrientation = 1;
			if (exif != null) {
				String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION); // 8 or 6 = vertical shot
				if (orientString != null)
					exifOrientation = Integer.parseInt(orientString);
			}

			// Every landscape result is rotated: 270 degrees for EXIF 8 or 3, otherwise 90. A
			// portrait or square result turns 180 degrees for EXIF 6 or 3 and is otherwise kept.
			// With no EXIF, the default 1 gives 90 degrees for landscape and no rotation for
			// portrait.
			int orientation = 0;
			if (width > height) {
				if (exifOrientation == 8 || exifOrientation == 3)
					orientation = 270;
				else
					orientation = 90;
			} else if (exifOrientation == 6 || exifOrientation == 3) {
				orientation = 180;
			}

			if (orientation != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(orientation);
				processedImage.image = Bitmap.createBitmap(bitmap0, 0, 0, width, height, matrix, true);
			} else {
				processedImage.image = bitmap0;
			}

			if (processedImage.image != bitmap0) {
				bitmap0.recycle();
				bitmap0 = null;
			}

			saveJpeg(processedImage.image, workingName, workingDir, "jpg");
			return;
		} catch (OutOfMemoryError e) {
			// fall through and retry with a bigger sample size
		}

		// Frees whatever this attempt allocated, including an image it already produced, so the
		// retry starts with nothing held.
		if (sampledImage != null && sampledImage != bitmap0) {
			sampledImage.recycle();
			sampledImage = null;
		}
		if (bitmap0 != null && bitmap0 != processedImage.image) {
			bitmap0.recycle();
			bitmap0 = null;
		}

		if (processedImage.image != null) {
			processedImage.image.recycle();
			processedImage.image = null;
		}

		// Scale goes 1, 2, 4; after a failure at 4 the image stays null.
		if (scale <= 2)
			processImageAtSize(uri, exif, workingDir, workingName, scale * 2, detectOrient, processedImage);
	}

	/**
	 * Scales the image so its shorter side is 200 pixels, center-crops a 200x200 square, rotates
	 * it 270 degrees for Left and saves it as the ctf file. Example: 2048x1536 scales to 266x200
	 * and is cropped from x offset 33.
	 */
	public static void saveThumbnail(Bitmap image, ImageOrientation orientation, 
			String workingDir, String workingName) {
		
		int ctdim = 200;
		
		Bitmap sampledImage = null;

		int width = image.getWidth();
		int height = image.getHeight();
		
		if (height > width)
		{
			height = (int) (ctdim * ((float)height / width));
			width = ctdim;
		}
		else if (height < width)
		{
			width = (int) (ctdim * ((float)width / height));
			height = ctdim;
		}
		else
		{
			height = ctdim;
			width = ctdim;
		}

		sampledImage = scaleBitmap(image, width, height, true);
		
		Bitmap drawImage = null;

		Matrix m = new Matrix();
		if (orientation == ImageOrientation.UIImageOrientationLeft)
			m.postRotate(270);
		
		// The offsets center the square; the shorter side is exactly 200, so its offset is 0.
		drawImage = Bitmap.createBitmap(sampledImage, 
				(sampledImage.getWidth() - ctdim) / 2, 
				(sampledImage.getHeight() - ctdim) / 2,
				ctdim, ctdim, m, false);

		if (sampledImage != drawImage) {
			sampledImage.recycle();
			sampledImage = null;
		}
		
		saveJpeg(drawImage, workingName, workingDir, "ctf");
		
		// The rendered square is recycled after the write, so none of this method's output stays
		// in memory.
		drawImage.recycle();
	}
	
	/**
	 * Renders the measurements at display size and stores the result as the entry's thumbnail. Up
	 * is passed, so saveThumbnail adds no rotation.
	 */
	public static void saveMeasuredImage(Bitmap image, ArrayList<Primitive> primitives, 
			ImageInfo info, String workingDir, String workingName) {
		Bitmap drawn = drawMeasures(image, primitives, info, true);
		saveThumbnail(drawn, ImageOrientation.UIImageOrientationUp, workingDir, workingName);
		drawn.recycle();
	}

	/**
	 * Returns null for a null image. Display renders use purpose 15, which gives 256 pixels on the
	 * longer side; exports use the AppSettings export resolution. For Left or Right the width and
	 * height are swapped, so 256x192 becomes a 192x256 canvas.
	 */
	public static Bitmap drawMeasures(Bitmap sampledImage, ArrayList<Primitive> primitives,
			ImageInfo info, Boolean forDisplay) {
		
		if (sampledImage == null)
			return null;
		
		Point imageSize = Point.of(sampledImage.getWidth(), sampledImage.getHeight());
		int exportRes = AppSettings.getExportRes();
		Point exportSize = computeTargetSize(imageSize, forDisplay ? 15 : exportRes);
		Point actualSize = new Point(exportSize);
		
		if (info.orientation == ImageOrientation.UIImageOrientationRight
				|| info.orientation == ImageOrientation.UIImageOrientationLeft) {
			actualSize.set(exportSize.y, exportSize.x);
		}

		Bitmap drawImage = Bitmap.createBitmap((int) actualSize.x, (int) actualSize.y, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(drawImage);
		
		// The off-screen view is measured and laid out at the canvas size before prepareDrawing
		// and draw, so it has its dimensions when it renders.
		MeasuresZoomView mznv = new MeasuresZoomView(ViewUtils.context);
		mznv.imageInfo = info;
		mznv.measure((int) actualSize.x, (int) actualSize.y);
		mznv.layout(0, 0, (int) actualSize.x, (int) actualSize.y);

		mznv.setBackground(sampledImage);
		mznv.primitives = primitives;

		mznv.prepareDrawing();
		mznv.draw(c);
			
		// Applies to lite exports only. The watermark string is repeated 140 times into a
		// center-aligned layout 1.5 times the canvas width, drawn from the horizontal center. Text
		// size is 20 at a 1024-pixel longer side, so 40 at 2048; save and restore undo the
		// translation.
		if (!forDisplay && ViewUtils.isLiteVersion()) {
			c.save();
			TextPaint mTextPaint = new TextPaint();
			mTextPaint.setStyle(Paint.Style.FILL);
			mTextPaint.setAntiAlias(true);
			mTextPaint.setDither(false);
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			float maxDim = actualSize.x > actualSize.y ? actualSize.x : actualSize.y;
			mTextPaint.setTextSize(20.0f * maxDim / 1024.0f);

			String kLiteExportWaterMark = ViewUtils.getStringSafe(R.string.kLiteExportWaterMark);
			String text = "";
			for (int i = 0; i < 140; i++)
				text += kLiteExportWaterMark;

			StaticLayout sl = new StaticLayout(text, mTextPaint,
					(int) (actualSize.x * 1.5f), Layout.Alignment.ALIGN_CENTER, 1, 1, false);

			c.translate(actualSize.x / 2.0f, 0);
			sl.draw(c);

			c.restore();
		}

		return drawImage;
	}

	/**
	 * Decodes the full-size jpg, rebuilds the entry's primitives and image info, and renders them
	 * at export size. The source bitmap is recycled and the rendering returned.
	 */
	public static Bitmap loadMeasuredImage(String workingName, String workingDir) {
			
		Bitmap sampledImage = loadBitmap(workingName, workingDir, false);
		
		PrimitivesManager pMgr = new PrimitivesManager(workingName, workingDir, null);
		ImageInfo info = readImageInfo(workingName, workingDir);
		
		// Sets shared static state on Primitive before drawing and never restores it, so later
		// drawing sees this image's values. pixelScale is the longer side divided by 2048, for
		// example 1.5 for a 3072x2304 image.
		Primitive.currentOrientation = Primitive.imageOrientation = info.orientation;
				
		Point imageSize = Point.of(sampledImage.getWidth(), sampledImage.getHeight());
	
		float r1 = (imageSize.x > imageSize.y ? imageSize.x : imageSize.y);
		r1 = r1 / 2048;
	
		Primitive.pixelScale = r1;
		Primitive.canvasSize = imageSize;
		
		Bitmap drawn = drawMeasures(sampledImage, pMgr.getPrimitives(), info, false);
		
		sampledImage.recycle();
		sampledImage = null;
		
		return drawn;
	}
		
	/**
	 * Returns the MediaStore orientation column only when the query yields exactly one row; a null
	 * cursor or any other row count gives -1. The finally block closes the cursor even on the
	 * early return.
	 */
	public static int getExifOrientation(Uri uri) {
		String[] projection = { MediaStore.Images.ImageColumns.ORIENTATION };
		Cursor cursor = MainApplication.getInstance().getContentResolver()
				.query(uri, projection, null, null, null);
		try {
			if (cursor != null && cursor.getCount() == 1) {
				cursor.moveToFirst();
				return cursor.getInt(0);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return -1;
	}

	/**
	 * limitToScreen caps the longer side at the display size through loadScaledImage; false
	 * decodes at full size.
	 */
	public static Bitmap loadBitmap(String fname, String dir,
			Boolean limitToScreen) {
		return loadBitmapWithType(fname, dir, "jpg", limitToScreen);
	}

	public static Bitmap loadThumbnail(String fnameFull) {
		return loadScaledImage(fnameFull, "ctf", false);
	}
	
	private static Bitmap loadBitmapWithType(String fname, String dir,
			String extension, Boolean limitToScreen) {
		return loadScaledImage(dir + "/" + fname, extension, limitToScreen);
	}

	/**
	 * The result is 1 for any value below 2; for example, 5 gives 4 and 8 gives 8.
	 */
	public static int largestPowerOfTwoAtMost(int value) {
		int p = 1;
		while (p * 2 <= value)
			p *= 2;
		return p;
	}

	/**
	 * Resets Primitive.sampleScale to 1 and, with a positive cap, lowers it to the fraction of the
	 * original size that was kept. Example: a 4000-pixel longest side with cap 1920 gives ratio
	 * 2.08 and sample size 2, so the file decodes at 2000 pixels. An exact resize by 1.0417 then
	 * brings it to 1920, and sampleScale becomes 0.5/1.0417, about 0.48. A cap of 0 or less
	 * decodes the file unchanged.
	 */
	public static Bitmap decodeScaled(String path, Boolean canHandleBiggerSize,
			int maxSampledSize) {
		Bitmap b = null;
		BitmapFactory.Options o = new BitmapFactory.Options();
		try {
			Primitive.sampleScale = 1;
			if (maxSampledSize > 0) {

				// This bounds-only pass reads the dimensions without allocating pixels.
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, o);

				int sampledSize = o.outWidth > o.outHeight ? o.outWidth
						: o.outHeight;
				if (sampledSize > maxSampledSize) {
					o.inSampleSize = largestPowerOfTwoAtMost((int) ((float) sampledSize / (float) maxSampledSize));
					Primitive.sampleScale = 1.0f / o.inSampleSize;
				}
				o.inJustDecodeBounds = false;
				b = BitmapFactory.decodeFile(path, o);

				sampledSize = b.getWidth() > b.getHeight() ? b.getWidth() : b
						.getHeight();
				if (sampledSize > maxSampledSize) {
					float factor = (float) sampledSize / (float) maxSampledSize;
					Bitmap scaled = Bitmap.createScaledBitmap(b,
							(int) (b.getWidth() / factor),
							(int) (b.getHeight() / factor), true);

					b.recycle();
					b = scaled;
					Primitive.sampleScale /= factor;
				}
			} else {
				b = BitmapFactory.decodeFile(path);
			}

		} catch (OutOfMemoryError e) {
			// Only callers that allow a bigger size retry, with double the sample size and at
			// least 2. That result is returned without the exact resize; other callers get null.
			if (canHandleBiggerSize) {
				if (b != null)
					b.recycle();
				o.inJustDecodeBounds = false;
				o.inSampleSize = Math.max(1, o.inSampleSize) * 2;
				return BitmapFactory.decodeFile(path, o);
			}
			return null;
		}
		return b;
	}
	

	/**
	 * inScaled is off, so the decode applies no density scaling, only the given sample size.
	 * Exceptions, such as a Uri that cannot be opened, are logged and give null; an
	 * OutOfMemoryError is not caught here.
	 */
	public static Bitmap decodeUri(Uri uri, int scale) {
		Bitmap b = null;
		InputStream in = null;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inScaled = false;
		o.inSampleSize = scale;
		try {
			in = MainApplication.getInstance().getContentResolver().openInputStream(uri);

			b = BitmapFactory.decodeStream(in, null, o);

		} catch (Exception e2) {
			ErrorLogger.logError(e2);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					ErrorLogger.logError(e);
				}
			}
		}
		return b;
	}
	
	/**
	 * Always writes JPEG at quality 100, whatever the format string, which is passed on to build
	 * the entry path and to syncEntry. Write failures are logged rather than thrown, and syncEntry
	 * runs afterwards in either case.
	 */
	public static void saveJpeg(Bitmap image, String workingName, String workingDir, String format) {
		FileOutputStream fos = null;
		String path = DataStorage.getEntryDataPath(workingName, workingDir, format);
		try {
			fos = new FileOutputStream(path);
			image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (Exception e) {
			ErrorLogger.logError(e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					ErrorLogger.logError(e);
				}
			}
		}
		
		DropboxManager.syncEntry(workingName, workingDir, format);
		
	}
	
	/**
	 * Quality drops to 80 only when hq is set and export compression is enabled; otherwise it is
	 * 100. Unlike saveJpeg, this does not sync.
	 */
	public static void saveJpegFile(Bitmap image, String path, Boolean hq) {
	
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			int quality = 100;
			if (hq && AppSettings.getCompressExports())
				quality = 80;
			image.compress(Bitmap.CompressFormat.JPEG, quality, fos);
		} catch (Exception e) {
			ErrorLogger.logError(e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					ErrorLogger.logError(e);
				}
			}
		}
	}
	
	public static void writeImageInfo(ImageInfo info, String workingDir, String workingName) {
		String path = DataStorage.getEntryDataPath(workingName, workingDir, "xfo");
		// The keys match those read by readImageInfo, and the file is synced after saving.
		OrderFile of = new OrderFile(path, 2);
		of.writeInt(info.orientation.getValue(), "ImageInformation");
		of.writeBoolean(info.inverted, "ImageInverted");
		of.save();
		DropboxManager.syncEntry(workingName, workingDir, "xfo");
	}
	
	/**
	 * Writes into a media folder under the data root, using the localized default name when fname
	 * is null or empty. An existing name gets a counter, as in name.jpg, name-1.jpg, name-2.jpg.
	 * The saved file is then announced to the media scanner so the gallery lists it.
	 */
	public static void exportToGallery(Bitmap image, String fname) {
		
		String path = DataStorage.getRootPath() + "/Photo Measures Media/";
		File folder = new File(path);
		if (!folder.exists()) {
			folder.mkdirs();
		}

		if (fname == null || fname.length() == 0) {
			fname = ViewUtils.getStringSafe(R.string.kExportName);
		}

		String filePath = path + fname + imageExtension;
		int cnt = 1;
		while (new File(filePath).exists()) {
			filePath = path + fname + "-" + cnt + imageExtension;
			cnt++;
		}

		saveJpegFile(image, filePath, true);

		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(Uri.fromFile(new File(filePath)));
		ViewUtils.context.sendBroadcast(mediaScanIntent);

	}
	
	/**
	 * Fits the longer side to a limit chosen by purpose: 10 gives 1024, 11 gives 1536, 12 gives
	 * 2048, 14 gives 712 and 15 gives 256, each applied even when it enlarges the image. Any other
	 * purpose scales only when a side exceeds 2048. The aspect ratio is kept: 4000x3000 at purpose
	 * 15 gives factor 15.625 and 256x192.
	 */
	static Point computeTargetSize(Point originalSize, int purpose) {
		float width = originalSize.x;
		float height = originalSize.y;

		int max = ImageUtils.getMaxSize();
		Boolean needScale = false;

		if (10 == purpose) {
			max = 1024;
			needScale = true;
		} else if (11 == purpose) {
			max = (int) Math.floor(max * 0.75f);
			needScale = true;
		} else if (12 == purpose) {
			needScale = true;
		} else if (15 == purpose) {
			max = 256;
			needScale = true;
		} else if (14 == purpose) {
			max = 712;
			needScale = true;
		} else if (height > max || width > max) {
			needScale = true;
		}
		if (needScale)
		{
			if (height > width) {
				float factor = height / max;
				width /= factor;
				height = max;
			} else if (height < width) {
				float factor = width / max;
				height /= factor;
				width = max;
			} else {
				width = max;
				height = max;
			}
		}

		return Point.of(width, height);
	}


}
