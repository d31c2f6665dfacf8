/*
 * Robolectric tests of how PhotoMeasures starts. On a first start the six default folders must
 * exist in DataStorage, on disk and on screen. If storage permissions are denied, a dialog must
 * appear, no data folder may be made, and the dialog's button must close the activity. If storage
 * is removed, retry must keep being offered until storage is mounted. Each test calls
 * Device.prepare before building the activity and Device.settle after steps whose effects the app
 * completes later, then reads state from DataStorage, the view tree and the dialog shadows.
 */
package com.qualenix.photomeasures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualenix.utils.DataStorage;
import com.qualenix.utils.FSEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;

/** Opening the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoMeasuresTest {

	/**
	 * String resources of the default folder names, in the order the tests expect them both from
	 * listRootEntries and on screen: index i names folder i.
	 */
	static final int[] DEFAULT_NAMES = {R.string.kFolderDefaultName00, R.string.kFolderDefaultName01, R.string.kFolderDefaultName02,
			R.string.kFolderDefaultName03, R.string.kFolderDefaultName04, R.string.kFolderDefaultName05};

	@Test
	public void firstLaunchCreatesAndShowsTheSixDefaultFolders() throws Exception {
		// Device.prepare runs before the activity is built, and Device.settle after setup lets
		// posted launch work finish before storage and views are read.
		Device.prepare();
		PhotoMeasures activity = Robolectric.buildActivity(PhotoMeasures.class).setup().get();
		Device.settle();

		ArrayList<FSEntry> folders = DataStorage.getInstance().listRootEntries();
		// The first child of the directories view is a container whose children are the folder
		// rows.
		ViewGroup shown = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.directories)).getChildAt(0);
		assertEquals(6, folders.size());
		assertEquals(6, shown.getChildCount());
		for (int i = 0; i < 6; i++) {
			String name = activity.getString(DEFAULT_NAMES[i]);
			FSEntry folder = folders.get(i);
			assertEquals(name, folder.getName());
			// Each folder has a data.xfo file under its id, and its logical name read back from
			// disk equals the resource string.
			assertTrue(new File(DataStorage.getDataFilePath(folder.getId() + "/data.xfo")).isFile());
			assertEquals(name, DataStorage.readLogicalName(folder.getId()));
			// Rows are looked up by their vertical offset rather than by child index; see titleAt.
			assertEquals(name, titleAt(shown, i, activity));
		}
		// The first folder is the selected one after launch.
		assertEquals(folders.get(0), activity.currentFolder);
		// the first folder is empty: the hint says so
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_folder).getVisibility());
	}

	@Test
	public void withoutStoragePermissionsTheDialogShowsAndNoDataIsMade() throws Exception {
		// Device.prepare gets an empty array here, and the activity then asks for permissions at
		// setup. The test answers that last request with PERMISSION_DENIED for every permission
		// asked, using the same request code.
		Device.prepare(new String[0]);
		PhotoMeasures activity = Robolectric.buildActivity(PhotoMeasures.class).setup().get();
		String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		int[] denied = new int[asked.length];
		java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
		activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, denied);
		// Idling the main looper lets the dialog raised by the result show before it is read.
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.kMissingPermissions), shadowOf(dialog).getTitle().toString());
		// No PhotoMeasuresData folder may appear in external storage when access was refused.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "PhotoMeasuresData").exists());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void unmountedStorageOffersRetryUntilItIsThere() throws Exception {
		Device.prepare();
		// Storage is reported removed before launch, so setup shows the storage error dialog in
		// place of the folders.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		PhotoMeasures activity = Robolectric.buildActivity(PhotoMeasures.class).setup().get();
		Device.settle();
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.kStorageError), shadowOf(first).getMessage().toString());

		// still missing: the dialog comes back
		first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the retry, getLatestAlertDialog returns the dialog shown anew, not the first one.
		Device.settle();
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(second.isShowing());

		// Once storage is mounted, the next retry closes the dialog and the six default folders
		// are laid out.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.settle();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(6, ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.directories)).getChildAt(0)).getChildCount());
	}

	// The title of the folder shown in the given row
	static String titleAt(ViewGroup shown, int row, PhotoMeasures activity) {
		// Rows are placed by top margin, with row r at r times folder_entry_height. For example,
		// with a height of 80 px, row 2 is the child whose topMargin is 160.
		int height = activity.getResources().getDimensionPixelSize(R.dimen.folder_entry_height);
		// Child order need not match row order, so every child is checked.
		for (int i = 0; i < shown.getChildCount(); i++) {
			View item = shown.getChildAt(i);
			if (((ViewGroup.MarginLayoutParams) item.getLayoutParams()).topMargin == row * height) {
				return ((TextView) item.findViewById(R.id.folder_title)).getText().toString();
			}
		}
		// Null when no child sits at that row's offset.
		return null;
	}
}
