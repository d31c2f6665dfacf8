/*
 * Robolectric tests, with native graphics, of exporting measured photos from the file browser.
 * setUp launches PhotoMeasures and adds two photos, Door and Window, to the current folder, each
 * carrying one saved line. select drives export mode, tap sends a real down/up touch to a photo
 * cell, and export presses a dialog button and returns the intent wrapped in the chooser it
 * starts. The tests read shared files back through the content provider and check JPEG size and
 * pixels, PDF page count, gallery file names, a photo that fails to load, and cancelling.
 */
package com.qualenix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.qualenix.photomeasures.Device;
import com.qualenix.photomeasures.Line;
import com.qualenix.photomeasures.PhotoMeasures;
import com.qualenix.photomeasures.Primitive;
import com.qualenix.photomeasures.PrimitivesManager;
import com.qualenix.photomeasures.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** Export: Export, taps on photos, Done, then a button of the export dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportTest {

	FileBrowserActivity activity;
	FSEntry folder, door, window;

	@Before
	public void setUp() throws Exception {
		Device.prepare();
		activity = Robolectric.buildActivity(PhotoMeasures.class).setup().get();
		Device.settle();
		// The folder the browser shows at launch; both photos are created in it.
		folder = activity.currentFolder;
		door = measuredPhoto("Door");
		window = measuredPhoto("Window");
		// Refreshes the views so that filesView holds cells for the two new photos before any tap.
		activity.refreshViews();
		Device.settle();
	}

	// A 600x900 photo imported as the browser imports one, with a line saved through PrimitivesManager
	FSEntry measuredPhoto(String name) throws Exception {
		String f = folder.getId();
		String p = activity.entryStore.createFileEntry(name, f).getId();
		Bitmap b = Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.LTGRAY);
		File jpg = new File(activity.getCacheDir(), "in.jpg");
		ImageUtils.saveJpegFile(b, jpg.getPath(), false);
		ImageUtils.ProcessedImage img = ImageUtils.processImage(Uri.fromFile(jpg), null, f, p);
		ImageUtils.saveThumbnail(img.image, img.orientation, f, p);
		ImageInfo info = new ImageInfo();
		info.orientation = img.orientation;
		ImageUtils.writeImageInfo(info, f, p);
		Line line = new Line(1);
		// A horizontal line at y 450, from x 100 to x 500, in the pixels of the 600x900 photo;
		// assertMeasured samples a point on it after scaling.
		line.setStartPoint(Point.of(100, 450));
		line.dragEndPoint(Point.of(500, 450));
		line.updateBounds();
		new PrimitivesManager(p, f, new ArrayList<Primitive>(Arrays.asList(line))).finishEdit(true);
		return activity.entryStore.getEntry(p, f);
	}

	// Export, a tap on each photo, Done
	void select(FSEntry... photos) throws Exception {
		((ViewGroup) activity.findViewById(R.id.top_bar)).getChildAt(2).performClick();
		for (FSEntry photo : photos) {
			// BrowserTest.item finds the cell shown for the photo.
			tap(BrowserTest.item(activity.filesView, photo));
		}
		activity.findViewById(R.id.export_done_content).performClick();
	}

	void tap(View v) throws Exception {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		long down = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			// Both events share the down time and hit the view's centre in window coordinates, so
			// the activity receives them as one tap.
			MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0);
			activity.dispatchTouchEvent(e);
		}
		Device.settle();
	}

	// The dialog's button, then the intent inside the chooser it starts
	Intent export(int button) throws Exception {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		Device.settle();
		// A hidden export_wip shows the export has finished before anything is checked.
		assertEquals(View.GONE, activity.findViewById(R.id.export_wip).getVisibility());
		// Saving to the gallery starts no chooser, so there is no intent to return.
		if (button == R.id.ButtonExportGallery) {
			return null;
		}
		// The share intent arrives wrapped in EXTRA_INTENT of an ACTION_CHOOSER intent.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	byte[] read(Uri uri) throws Exception {
		// Shared files must come from the app's provider authority and are read back through the
		// content resolver.
		assertEquals("com.qualenix.photomeasures.provider", uri.getAuthority());
		try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
			return in.readAllBytes();
		}
	}

	// A JPEG at the export resolution (11: 3/4 of 2048) with the red line drawn across it
	static void assertMeasured(byte[] jpeg) {
		Bitmap b = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// 600x900 scaled to 1024 wide gives 1536 high.
		assertEquals(1024, b.getWidth());
		assertEquals(1536, b.getHeight());
		// At scale 1024/600, row 768 is photo row 450 and column 400 is about photo column 234,
		// which lies between 100 and 500, so this pixel falls on the line; only a loose red and
		// green bound is checked.
		int c = b.getPixel(400, 768);
		assertTrue(Color.red(c) > 180 && Color.green(c) < 90);
	}

	@Test
	public void sendImagesSharesTheMeasuredJpegs() throws Exception {
		select(door, window);
		Intent send = export(R.id.ButtonExportImage);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// Files are named from the folder and photo names, in selection order.
		assertEquals(Arrays.asList("Home-Door.jpg", "Home-Window.jpg"), Arrays.asList(uris.get(0).getLastPathSegment(), uris.get(1).getLastPathSegment()));
		for (Uri uri : uris) {
			assertMeasured(read(uri));
		}

		// A second export with one photo uses ACTION_SEND with a single stream instead of a list.
		select(window);
		send = export(R.id.ButtonExportImage);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertMeasured(read(send.getParcelableExtra(Intent.EXTRA_STREAM)));
	}

	@Test
	public void pdfHasOnePagePerPhoto() throws Exception {
		select(door, window);
		Intent send = export(R.id.ButtonExportPDF);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("application/pdf", send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("Photo Measures.pdf", uri.getLastPathSegment());
		String pdf = new String(read(uri), "ISO-8859-1");
		assertTrue(pdf.startsWith("%PDF-"));
		assertTrue(pdf.trim().endsWith("%%EOF"));
		// Counts page objects: the -1 limit keeps trailing pieces, and \b stops "/Type /Pages"
		// from matching, so the number of pieces minus one is the page count.
		assertEquals(2, pdf.split("/Type /Page\\b", -1).length - 1);
	}

	@Test
	public void aPhotoThatFailsToLoadLeavesTheOthersExported() throws Exception {
		// Without Door's JPEG that photo fails to load; the export goes on with Window alone and
		// reports one failure.
		new File(DataStorage.getEntryDataPath(door.getId(), folder.getId(), "jpg")).delete();
		select(door, window);
		Intent send = export(R.id.ButtonExportImage);
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("Home-Window.jpg", uri.getLastPathSegment());
		assertMeasured(read(uri));
		assertEquals("1 photos could not be exported.", ShadowToast.getTextOfLatestToast());

		// The PDF export behaves the same way and has one page, for Window.
		select(door, window);
		String pdf = new String(read(export(R.id.ButtonExportPDF).getParcelableExtra(Intent.EXTRA_STREAM)), "ISO-8859-1");
		assertEquals(1, pdf.split("/Type /Page\\b", -1).length - 1);
	}

	@Test
	public void galleryGetsTheJpegsAndRepeatsAreNumbered() throws Exception {
		select(door, window);
		export(R.id.ButtonExportGallery);
		// Exporting Door again adds -1 to the name instead of replacing the first file.
		select(door);
		export(R.id.ButtonExportGallery);
		File media = new File(DataStorage.getRootPath(), "Photo Measures Media");
		String[] names = media.list();
		// File.list gives no order, so the names are sorted before comparing.
		Arrays.sort(names);
		assertEquals(Arrays.asList("Home-Door-1.jpg", "Home-Door.jpg", "Home-Window.jpg"), Arrays.asList(names));
		assertMeasured(java.nio.file.Files.readAllBytes(new File(media, "Home-Door-1.jpg").toPath()));
	}

	@Test
	public void doneNeedsASelectionAndCancelClearsTheTicks() throws Exception {
		// Done with nothing ticked shows a toast, opens no dialog and stays in export mode.
		select();
		assertEquals("Select the photos to export.", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(FileBrowserStates.eFileBrowserExport, activity.browserState);

		DraggableFrameView item = BrowserTest.item(activity.filesView, door);
		tap(item);
		// The tap ticks the cell and shows its export icon.
		assertEquals(View.VISIBLE, item.findViewById(R.id.icon_export).getVisibility());
		((ViewGroup) activity.findViewById(R.id.export_menu)).getChildAt(0).performClick();
		Device.settle();
		// The first child of export_menu cancels: the browser is back in normal state, the
		// selection is empty, and the cell's tick and icon are cleared.
		assertEquals(FileBrowserStates.eFileBrowserNormal, activity.browserState);
		assertEquals(0, activity.exportSelection.getSelectionCount());
		assertFalse(item.exported);
		assertEquals(View.GONE, item.findViewById(R.id.icon_export).getVisibility());
	}
}
