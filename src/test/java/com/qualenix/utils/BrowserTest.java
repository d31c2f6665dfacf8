/*
 * Robolectric tests of the folder and photo browser inside PhotoMeasures, driven through touch
 * events and dialogs. Each test launches the activity on prepared storage holding six default
 * folders and keeps its entryStore. Results are checked in three places: DataStorage entries,
 * files under the data path, and the rows of directoriesView and filesView. restart clears
 * singletons and launches again on the same files to show a change was written. Helpers build
 * photos as thumbnail and image files, send taps, long-press drags and separate finger events, and
 * find rows by entry id.
 */
package com.qualenix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qualenix.photomeasures.DeletedEntriesManager;
import com.qualenix.photomeasures.Device;
import com.qualenix.photomeasures.PhotoMeasures;
import com.qualenix.photomeasures.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** New folder, rename / colour / delete, reorder and move, through PhotoMeasures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowserTest {

	/**
	 * Declared as FileBrowserActivity but holds a PhotoMeasures, and the browser's fields are
	 * reached through that type.
	 */
	FileBrowserActivity activity;
	DataStorage storage;

	@Before
	public void setUp() throws Exception {
		Device.prepare();
		launch();
	}

	void launch() throws Exception {
		activity = Robolectric.buildActivity(PhotoMeasures.class).setup().get();
		// storage is taken from the activity at each launch, so after a restart it refers to the
		// new activity's store.
		storage = activity.entryStore;
		Device.settle();
	}

	// A new process on the same storage
	void restart() throws Exception {
		// Singletons are cleared first so the new launch reads entries back from the files.
		Device.clearSingletons();
		launch();
	}

	@Test
	public void newFolderIsMadeWithItsNameAndSelected() throws Exception {
		activity.findViewById(R.id.button_new).performClick();
		// The first dialog offers a choice, and ButtonNewCategory opens the name dialog, which is
		// then the latest dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.ButtonNewCategory).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText name = dialog.findViewById(500);
		// Surrounding spaces are trimmed, so the folder is named Kitchen.
		name.setText("  Kitchen ");
		dialog.findViewById(R.id.ok).performClick();
		Device.settle();

		FSEntry folder = storage.listRootEntries().get(0);
		// The new folder is listed first, ahead of the six defaults, and becomes the current
		// folder.
		assertEquals(7, storage.listRootEntries().size());
		assertEquals("Kitchen", folder.getName());
		assertEquals("Kitchen", DataStorage.readLogicalName(folder.getId()));
		assertEquals(folder, activity.currentFolder);
		assertEquals("Kitchen", title(item(activity.directoriesView, folder)));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void emptyNameOrCancelMakesNoFolder() throws Exception {
		activity.findViewById(R.id.button_new).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ButtonNewCategory).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(500)).setText("   ");
		// A name of only spaces is refused and the dialog stays open.
		dialog.findViewById(R.id.ok).performClick();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(500)).setText("Garage");
		dialog.findViewById(R.id.cancel).performClick();
		Device.settle();

		assertFalse(dialog.isShowing());
		assertEquals(6, storage.listRootEntries().size());
		// No extra folder directory appears under the data path either.
		assertEquals(6, new File(DataStorage.getDataPath()).listFiles(File::isDirectory).length);
	}

	@Test
	public void tapsSelectAFolderOpenAPhotoOrMarkItForExport() throws Exception {
		// Folder 2 gets a photo so it is not empty once selected.
		FSEntry folder = storage.listRootEntries().get(2);
		FSEntry photo = addPhoto(folder, "Sink");
		tap(item(activity.directoriesView, folder));
		assertEquals(folder, activity.currentFolder);
		assertEquals(View.GONE, activity.findViewById(R.id.empty_folder).getVisibility());

		// In Export mode a tap adds the photo to exportSelection and shows its icon_export mark,
		// and a second tap removes it.
		tapText("Export");
		tap(item(activity.filesView, photo));
		assertTrue(activity.exportSelection.contains(photo));
		assertEquals(View.VISIBLE, item(activity.filesView, photo).findViewById(R.id.icon_export).getVisibility());
		tap(item(activity.filesView, photo));
		assertEquals(0, activity.exportSelection.getSelectionCount());
		tapText("Cancel");

		// Outside any mode a tap opens the Editor for request code 102, with the photo id in fA
		// and the folder id in dA.
		tap(item(activity.filesView, photo));
		org.robolectric.shadows.ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(102, editor.requestCode);
		assertEquals(photo.getId(), editor.intent.getStringExtra("fA"));
		assertEquals(folder.getId(), editor.intent.getStringExtra("dA"));
	}

	@Test
	public void renameAndColourSurviveARestart() throws Exception {
		FSEntry folder = activity.currentFolder;
		FSEntry photo = addPhoto(folder, "Door");
		// refreshViews, then settle, shows the photo added straight to storage.
		activity.refreshViews();
		Device.settle();

		// In Organize mode a tap on a row opens that entry's edit dialog.
		tapText("Organize");
		tap(item(activity.filesView, photo));
		// The photo is renamed with colour 4 and the folder with colour 7, both before the
		// restart.
		edit("Front door", 4);
		tap(item(activity.directoriesView, folder));
		edit("Hall", 7);
		restart();

		FSEntry shownFolder = storage.findEntry(folder.getId());
		FSEntry shownPhoto = storage.getEntry(photo.getId(), folder.getId());
		assertEquals("Hall", shownFolder.getName());
		assertEquals(7, shownFolder.getColor());
		assertEquals("Front door", shownPhoto.getName());
		assertEquals(4, shownPhoto.getColor());
		// The photo's logical name is stored under the path folder id / photo id.
		assertEquals("Front door", DataStorage.readLogicalName(folder.getId() + "/" + photo.getId()));
		assertEquals("Hall", title(item(activity.directoriesView, shownFolder)));
		assertEquals("Front door", title(item(activity.filesView, shownPhoto)));

		tapText("Organize");
		tap(item(activity.filesView, shownPhoto));
		// The dialog's colour preview uses the border colour DraggableFrameView gives colour 4.
		ColorDrawable preview = (ColorDrawable) ShadowDialog.getLatestDialog().findViewById(510).getBackground();
		assertEquals(DraggableFrameView.getBorderColor(4), preview.getColor());
	}

	@Test
	public void deletedPhotoIsGoneAndRestorable() throws Exception {
		FSEntry folder = activity.currentFolder;
		FSEntry photo = addPhoto(folder, "Window");
		activity.refreshViews();
		Device.settle();

		tapText("Organize");
		tap(item(activity.filesView, photo));
		// Delete asks for confirmation, and ok_red confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_red).performClick();
		Device.settle();

		assertNull(storage.getEntry(photo.getId(), folder.getId()));
		// The photo's directory is removed from disk.
		assertFalse(new File(DataStorage.getDataFilePath(folder.getId() + "/" + photo.getId())).exists());
		assertEquals(0, activity.filesView.getEntryCount());
		// DeletedEntriesManager keeps the photo with its id as name and Window as title.
		FSDeletedEntry deleted = DeletedEntriesManager.getInstance().getEntries().get(0);
		assertEquals(photo.getId(), deleted.getName());
		assertEquals("Window", deleted.getTitle());
	}

	@Test
	public void deletingTheSelectedFolderSelectsAnother() throws Exception {
		FSEntry folder = activity.currentFolder;
		addPhoto(folder, "Roof");
		// The second folder gets a photo so the test can see it shown after the switch.
		FSEntry next = storage.listRootEntries().get(1);
		FSEntry other = addPhoto(next, "Stairs");
		activity.refreshViews();
		Device.settle();

		tapText("Organize");
		tap(item(activity.directoriesView, folder));
		ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_red).performClick();
		Device.settle();

		assertNull(storage.findEntry(folder.getId()));
		assertFalse(new File(DataStorage.getDataFilePath(folder.getId())).exists());
		assertEquals(5, activity.directoriesView.getEntryCount());
		// With the selected folder gone, the next one becomes current and its single photo is
		// shown.
		assertEquals(next, activity.currentFolder);
		assertNotNull(item(activity.filesView, other));
		assertEquals(1, activity.filesView.getEntryCount());
	}

	@Test
	public void draggedPhotoKeepsItsNewOrderAndMovesToAFolder() throws Exception {
		FSEntry folder = activity.currentFolder;
		FSEntry a = addPhoto(folder, "A");
		FSEntry b = addPhoto(folder, "B");
		FSEntry c = addPhoto(folder, "C");
		FSEntry target = storage.listRootEntries().get(3);
		activity.refreshViews();
		Device.settle();
		tapText("Organize");

		// C, B, A: drag C past B
		drag(item(activity.filesView, c), item(activity.filesView, b), 0.9f);
		assertEquals(ids(b, c, a), ids(storage.listEntries(folder.getId())));
		// The new order is also written to data.ord, under the EOS list.
		assertEquals(ids(b, c, a), savedOrder(folder));

		// then drop A on another folder
		drag(item(activity.filesView, a), item(activity.directoriesView, target), 0.5f);
		assertNull(storage.getEntry(a.getId(), folder.getId()));
		assertNotNull(storage.getEntry(a.getId(), target.getId()));
		assertTrue(new File(DataStorage.getDataFilePath(target.getId() + "/" + a.getId() + "/data.ctf")).isFile());
		// B and C remain shown.
		assertEquals(2, activity.filesView.getEntryCount());

		restart();
		// After the restart, both folders keep their changed contents.
		assertEquals(ids(b, c), ids(storage.listEntries(folder.getId())));
		assertEquals(ids(a), ids(storage.listEntries(target.getId())));
	}

	@Test
	public void dragThatEndsWithoutADropStopsTheAutoScroll() throws Exception {
		FSEntry folder = activity.currentFolder;
		FSEntry first = addPhoto(folder, "A");
		FSEntry second = addPhoto(folder, "B");
		activity.refreshViews();
		Device.settle();
		tapText("Organize");
		View a = item(activity.filesView, first), b = item(activity.filesView, second);
		// Coordinates are in each row's own frame: its centre, and the files view's height as the
		// bottom edge.
		float x = a.getWidth() / 2f, y = a.getHeight() / 2f, bottom = activity.filesView.getHeight();

		// Two fingers long-press two photos; the second lifts, the first moves to the bottom edge and lifts
		long down = SystemClock.uptimeMillis();
		// Both downs share one down time and go straight to the rows, then 350 ms pass while both
		// are held.
		finger(a, MotionEvent.ACTION_DOWN, down, x, y);
		finger(b, MotionEvent.ACTION_DOWN, down, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
		finger(b, MotionEvent.ACTION_UP, down, x, y);
		finger(a, MotionEvent.ACTION_MOVE, down, x, bottom);
		finger(a, MotionEvent.ACTION_UP, down, x, bottom);

		// No autoscroll callback may stay posted after the drag ends without a drop.
		assertFalse(activity.filesView.handler.hasCallbacks(activity.filesView.autoScrollRunnable));
	}

	// Fills the open edit dialog and taps OK
	void edit(String name, int colour) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(500)).setText(name);
		// Colour buttons are found by the tag button_color_N in the dialog's view tree.
		dialog.getWindow().getDecorView().findViewWithTag("button_color_" + colour).performClick();
		dialog.findViewById(R.id.ok).performClick();
		Device.settle();
	}

	// A photo made the way the app stores it: entry, thumbnail and image
	FSEntry addPhoto(FSEntry folder, String name) throws Exception {
		FSEntry photo = storage.createFileEntry(name, folder.getId());
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(0xff3366cc);
		for (String ext : new String[] {"ctf", "jpg"}) {
			// The same JPEG bytes are written to both the ctf and the jpg path of the entry.
			try (FileOutputStream out = new FileOutputStream(DataStorage.getEntryDataPath(photo.getId(), folder.getId(), ext))) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		return photo;
	}

	// A person's tap: down and up on the middle of the view
	void tap(View v) throws Exception {
		// Both events share one down time, making a single gesture.
		long down = SystemClock.uptimeMillis();
		touch(v, 0.5f, 0.5f, down, MotionEvent.ACTION_DOWN);
		touch(v, 0.5f, 0.5f, down, MotionEvent.ACTION_UP);
		Device.settle();
	}

	// Long press on a view, move onto a point of another (fraction of its width), release
	void drag(View from, View to, float fx) throws Exception {
		long down = SystemClock.uptimeMillis();
		touch(from, 0.5f, 0.5f, down, MotionEvent.ACTION_DOWN);
		// Idling 350 ms between the down and the first move makes the press a long press before
		// the drag moves.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
		int[] a = new int[2];
		int[] b = new int[2];
		from.getLocationInWindow(a);
		to.getLocationInWindow(b);
		// Starts at the centre of from and ends at fraction fx of to's width and half its height,
		// in window coordinates.
		float x0 = a[0] + from.getWidth() / 2f, y0 = a[1] + from.getHeight() / 2f;
		float x1 = b[0] + to.getWidth() * fx, y1 = b[1] + to.getHeight() / 2f;
		// Ten moves, each a tenth of the way and 20 ms apart: with x0 = 100 and x1 = 300, x runs
		// 120, 140 and so on up to 300.
		for (int i = 1; i <= 10; i++) {
			send(x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, down, MotionEvent.ACTION_MOVE);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		send(x1, y1, down, MotionEvent.ACTION_UP);
		Device.settle();
	}

	void touch(View v, float fx, float fy, long down, int action) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Fractions of the view's size become window coordinates, since send passes events to the
		// activity.
		send(at[0] + v.getWidth() * fx, at[1] + v.getHeight() * fy, down, action);
	}

	void send(float x, float y, long down, int action) {
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		activity.dispatchTouchEvent(e);
		// Each event is recycled once dispatched.
		e.recycle();
	}

	// One finger's event, in the view's own coordinates, as a two-finger touch reaches the view under it
	static void finger(View v, int action, long down, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		// Sent to the view itself, so x and y are in its own frame and the activity's dispatch is
		// not used.
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	void tapText(String text) throws Exception {
		ArrayList<View> found = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT matches text that contains the string, ignoring case. Every such
		// Button that is shown is clicked.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v instanceof Button && v.isShown()) {
				v.performClick();
			}
		}
		Device.settle();
	}

	static DraggableFrameView item(BrowserScrollView list, FSEntry entry) {
		for (int i = 0; i < list.container.getChildCount(); i++) {
			DraggableFrameView v = (DraggableFrameView) list.container.getChildAt(i);
			// Rows match by entry id and must be VISIBLE, and null comes back when no visible row
			// matches.
			if (v.entry.getId().equals(entry.getId()) && v.getVisibility() == View.VISIBLE) {
				return v;
			}
		}
		return null;
	}

	static String title(DraggableFrameView v) {
		return v.title.getText().toString();
	}

	static String ids(FSEntry... entries) {
		StringBuilder s = new StringBuilder();
		for (FSEntry e : entries) {
			// A space follows each id, so two lists compare as one string: a list of ids x and y
			// gives "x y ".
			s.append(e.getId()).append(' ');
		}
		return s.toString();
	}

	static String ids(ArrayList<FSEntry> entries) {
		return ids(entries.toArray(new FSEntry[0]));
	}

	static String savedOrder(FSEntry folder) {
		StringBuilder s = new StringBuilder();
		// Reads the EOS list from the folder's data.ord. Each element is an EntryOrder, and their
		// fileName values are joined in the saved order.
		for (Object o : new OrderFile(DataStorage.getDataFilePath(folder.getId() + "/data.ord")).readList("EOS")) {
			s.append(((EntryOrder) o).fileName).append(' ');
		}
		return s.toString();
	}
}
