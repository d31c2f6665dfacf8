/*
 * Robolectric tests, with native graphics, of adding a photo through the browser's New dialog,
 * either picked from a file or taken with the camera. pick presses New and Import photo and
 * answers the started chooser with a file URI. The camera test grants the CAMERA permission by
 * hand and writes a JPEG through the capture output URI. editorOpened then waits for the editor
 * and checks the new entry, its stored files and its thumbnail, while size reads the stored image
 * dimensions. An undecodable file must leave no entry behind.
 */
package com.qualenix.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.qualenix.photomeasures.DeletedEntriesManager;
import com.qualenix.photomeasures.Device;
import com.qualenix.photomeasures.Editor;
import com.qualenix.photomeasures.PhotoMeasures;
import com.qualenix.photomeasures.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Import a photo and take a photo, through PhotoMeasures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImportTest {

	FileBrowserActivity activity;

	void launch() throws Exception {
		activity = Robolectric.buildActivity(PhotoMeasures.class).setup().get();
		Device.settle();
	}

	@Test
	public void importedPhotoBecomesANewEntryAndOpensTheEditor() throws Exception {
		Device.prepare();
		launch();
		File picked = new File(activity.getFilesDir(), "picked.jpg");
		// A 3000x2000 landscape JPEG; EXIF orientation 1, set below, is the standard value for
		// normal orientation.
		jpeg(picked, 3000, 2000);
		ExifInterface exif = new ExifInterface(picked.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "1");
		exif.saveAttributes();

		// pick returns the chooser; the intent inside it is the one the app asked the chooser to
		// run.
		Intent pick = pick(picked).intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

		FSEntry entry = editorOpened();
		int[] size = size(entry, "jpg");
		// The longest stored side is 1500, half of 3000; the test does not fix which side that is.
		assertEquals(1500, Math.max(size[0], size[1]));
		ImageInfo info = ImageUtils.readImageInfo(entry.getId(), entry.getParentId());
		// Even with EXIF set to normal, UIImageOrientationLeft is recorded for this landscape
		// photo.
		assertEquals(ImageOrientation.UIImageOrientationLeft, info.orientation);
	}

	@Test
	public void landscapePhotoWithNoOrientationAnywhereIsStoredTurnedLeft() throws Exception {
		Device.prepare();
		launch();
		File picked = new File(activity.getFilesDir(), "picked.jpg");
		jpeg(picked, 1600, 1200);
		pick(picked);

		FSEntry entry = editorOpened();
		// Stored 1200 wide by 1600 high, which swaps the 1600x1200 input, and the orientation is
		// again recorded as Left.
		assertArrayEquals(new int[] {1200, 1600}, size(entry, "jpg"));
		ImageInfo info = ImageUtils.readImageInfo(entry.getId(), entry.getParentId());
		assertEquals(ImageOrientation.UIImageOrientationLeft, info.orientation);
	}

	@Test
	public void undecodableImageLeavesNoEntry() throws Exception {
		Device.prepare();
		launch();
		File picked = new File(activity.getFilesDir(), "notes.txt");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			out.write("not an image".getBytes());
		}

		pick(picked);
		// The error toast may appear only after several settles; up to 50 are tried.
		for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Device.settle();
		}

		String folder = activity.currentFolder.getId();
		assertEquals(activity.getString(R.string.kErrorImportPhoto), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.file_wip).getVisibility());
		// A failed import must leave nothing behind: no listed entry, no entry directory in the
		// folder's data path, nothing in DeletedEntriesManager, and no editor started.
		assertEquals(0, activity.entryStore.listEntries(folder).size());
		assertEquals(0, new File(DataStorage.getDataFilePath(folder)).listFiles(File::isDirectory).length);
		assertTrue(DeletedEntriesManager.getInstance().getEntries().isEmpty());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void takenPhotoAsksForTheCameraAndImportsItsFile() throws Exception {
		// CAMERA is not among the permissions passed here, and the test expects taking a photo to
		// ask for it first.
		Device.prepare(Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE);
		PackageManager pm = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager();
		// The device reports a camera feature and an activity that resolves ACTION_IMAGE_CAPTURE,
		// so the capture intent has a target.
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "Camera";
		shadowOf(pm).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		launch();

		activity.findViewById(R.id.button_new).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ButtonTakePhoto).performClick();
		// the permission prompt comes first, not the camera
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		assertArrayEquals(new String[] {Manifest.permission.CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// Delivers the grant to the activity as the system would after the prompt; the chooser
		// checked next is expected only after this call.
		activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
				new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});

		IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		Intent capture = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		// The output URI is where the camera is told to write its picture.
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		assertEquals("com.qualenix.photomeasures.provider", output.getAuthority());
		// the camera writes its JPEG through the Uri
		try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
			picture(1200, 1600).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The write through the URI lands in tmp.jpg in the cache directory.
		assertTrue(new File(activity.getCacheDir(), "tmp.jpg").length() > 0);
		// The camera returns no data intent, so the app must read the file written through the
		// URI.
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);

		FSEntry entry = editorOpened();
		int[] size = size(entry, "jpg");
		// A 1200x1600 portrait picture is stored at that same size.
		assertEquals(1200, size[0]);
		assertEquals(1600, size[1]);
	}

	// New, Import photo, and the file picked in the chooser that was started
	IntentForResult pick(File picked) {
		activity.findViewById(R.id.button_new).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ButtonImportPhoto).performClick();
		IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		return chooser;
	}

	// Waits for the editor; checks the new entry in the current folder, its files and its thumbnail
	FSEntry editorOpened() throws Exception {
		IntentForResult editor = null;
		// Opening the editor may take several settles; up to 50 are tried.
		for (int i = 0; i < 50 && editor == null; i++) {
			Device.settle();
			editor = shadowOf(activity).getNextStartedActivityForResult();
		}
		assertNotNull(editor);
		// The editor is started for a result with request code 102, with the new entry's id and
		// folder id in the extras fA and dA.
		assertEquals(Editor.class.getName(), editor.intent.getComponent().getClassName());
		assertEquals(102, editor.requestCode);

		// Index 0 of the listing is the new entry, since the folder holds no other photos in these
		// tests.
		FSEntry entry = activity.entryStore.listEntries(activity.currentFolder.getId()).get(0);
		assertEquals(entry.getId(), editor.intent.getStringExtra("fA"));
		assertEquals(entry.getParentId(), editor.intent.getStringExtra("dA"));
		// A new entry gets the kNewMeasures string as its logical name.
		assertEquals(activity.getString(R.string.kNewMeasures), DataStorage.readLogicalName(entry.getParentId() + "/" + entry.getId()));
		// The ctf file is 200x200, and the browser cell shows a bitmap 200 wide.
		assertArrayEquals(new int[] {200, 200}, size(entry, "ctf"));

		FileEntryView shown = (FileEntryView) BrowserTest.item(activity.filesView, entry);
		Bitmap thumbnail = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.file_thumbnail)).getDrawable()).getBitmap();
		assertEquals(200, thumbnail.getWidth());
		return entry;
	}

	static int[] size(FSEntry entry, String ext) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Only the header is decoded, so outWidth and outHeight give the stored size without
		// loading pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(DataStorage.getEntryDataPath(entry.getId(), entry.getParentId(), ext), o);
		return new int[] {o.outWidth, o.outHeight};
	}

	static Bitmap picture(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		// A green fill with a yellow circle centred a third of the way in, its radius a quarter of
		// the shorter side.
		c.drawColor(0xff2e7d32);
		android.graphics.Paint p = new android.graphics.Paint();
		p.setColor(0xffffeb3b);
		c.drawCircle(w / 3f, h / 3f, Math.min(w, h) / 4f, p);
		return b;
	}

	static void jpeg(File f, int w, int h) throws Exception {
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Writes a quality 90 JPEG of that picture, with no EXIF orientation set.
			picture(w, h).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}
}
