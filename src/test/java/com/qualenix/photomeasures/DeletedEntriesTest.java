/*
 * Robolectric tests of restoring deleted photos. Each test builds entries through DataStorage,
 * then deletes a photo or removes its whole folder. It then reaches the DeletedEntries screen from
 * Settings, following the same clicks and intents the app uses. The checks cover row selection,
 * the Restore button's count, the restored entries and their bytes on disk, and the saved list of
 * deleted entries. Device.prepare in setUp resets storage and the app's singletons before each
 * test.
 */
package com.qualenix.photomeasures;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.qualenix.utils.DataStorage;
import com.qualenix.utils.FSEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DeletedEntriesTest {
	/**
	 * Written as each photo's data; a restore passes only if these exact bytes come back from the
	 * restored entry's path.
	 */
	static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};

	DataStorage ds;
	DeletedEntries screen;
	ExpandableListView list;

	@Before
	public void setUp() {
		Device.prepare();
		ds = DataStorage.getInstance();
	}

	/**
	 * Creates a file entry in the folder and writes its jpg at the path DataStorage derives from
	 * the entry and parent ids, so delete and restore have a real file to move.
	 */
	FSEntry photo(String name, FSEntry folder) throws Exception {
		FSEntry e = ds.createFileEntry(name, folder.getId());
		Files.write(new File(DataStorage.getEntryDataPath(e.getId(), e.getParentId(), "jpg")).toPath(), JPEG);
		return e;
	}

	// Settings → Restore deleted photos
	void open() throws Exception {
		// Lets earlier storage work finish before Settings is built, and the second settle lets
		// the deleted list load into the screen.
		Device.settle();
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		settings.findViewById(R.id.settings_restore).performClick();
		// Confirms the Settings button really starts DeletedEntries, then builds that screen from
		// the very intent Settings sent.
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(DeletedEntries.class.getName(), next.getComponent().getClassName());
		screen = Robolectric.buildActivity(DeletedEntries.class, next).setup().get();
		list = screen.findViewById(R.id.deleted_list);
		Device.settle();
	}

	void tap(int position) {
		// Positions are flat list positions that count group headers, so 0 is the Today header and
		// 1 the first photo under it; the child view is looked up relative to the first visible
		// row.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
	}

	Button restore() {
		return screen.findViewById(R.id.restore_button);
	}

	@Test
	public void aDeletedPhotoIsListedUnderTodayAndRestoredIntoItsFolder() throws Exception {
		FSEntry kitchen = ds.createEntry("Kitchen");
		FSEntry table = photo("Kitchen table", kitchen);
		ds.deleteEntry(table.getId(), kitchen.getId());
		assertTrue(ds.listEntries(kitchen.getId()).isEmpty());

		open();
		assertEquals(screen.getString(R.string.kRestoreSelectPhotos), ShadowToast.getTextOfLatestToast());
		assertEquals(screen.getString(R.string.kToday), screen.adapter.getGroup(0));
		assertEquals(View.GONE, screen.findViewById(R.id.nofile).getVisibility());
		assertFalse(restore().isEnabled());

		// Selecting the only photo enables Restore, and its label shows the count in parentheses.
		tap(1);
		assertTrue(restore().isEnabled());
		assertEquals(screen.getString(R.string.kRestore) + " (1)", restore().getText().toString());

		restore().performClick();
		Device.settle();

		ArrayList<FSEntry> photos = ds.listEntries(kitchen.getId());
		assertEquals(1, photos.size());
		FSEntry back = photos.get(0);
		assertEquals("Kitchen table", back.getName());
		assertArrayEquals(JPEG, Files.readAllBytes(new File(DataStorage.getEntryDataPath(back.getId(), kitchen.getId(), "jpg")).toPath()));
		assertEquals("1 " + screen.getString(R.string.kFileRestored), ShadowToast.getTextOfLatestToast());
		assertEquals(0, screen.adapter.getGroupCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.nofile).getVisibility());
		assertFalse(restore().isEnabled());

		// The list of deleted photos was saved without it
		Device.clear("com.qualenix.photomeasures.DeletedEntriesManager", "instance");
		// Clearing the cached instance makes getInstance load again, so an empty result shows the
		// stored copy, not just memory, lost the restored photo.
		assertTrue(DeletedEntriesManager.getInstance().getEntries().isEmpty());
	}

	@Test
	public void restoringAPhotoOfARemovedFolderMakesTheFolderAgain() throws Exception {
		FSEntry garage = ds.createEntry("Garage");
		photo("Bench", garage);
		photo("Tool wall", garage);
		// Removing the folder removes its entry too, which is why findEntry returns null before
		// the restore.
		ds.removeFolder(garage.getId());
		assertEquals(null, ds.findEntry(garage.getId()));

		open();
		tap(1);
		tap(2);
		assertEquals(screen.getString(R.string.kRestore) + " (2)", restore().getText().toString());
		// Tapping row 1 a second time unselects it, so the count falls from 2 to 1 and only the
		// photo at row 2 stays chosen.
		tap(1);
		assertEquals(screen.getString(R.string.kRestore) + " (1)", restore().getText().toString());
		// The chosen photo's title is read from the adapter because the test does not fix which of
		// the two rows holds which photo.
		String chosen = screen.adapter.getSelectedEntries().get(0).getTitle();

		restore().performClick();
		Device.settle();

		// The restore recreates the folder under its old id and name, and puts back only the one
		// chosen photo.
		FSEntry folder = ds.findEntry(garage.getId());
		assertEquals("Garage", folder.getName());
		assertEquals("Garage", DataStorage.readLogicalName(garage.getId()));
		ArrayList<FSEntry> photos = ds.listEntries(garage.getId());
		assertEquals(1, photos.size());
		assertEquals(chosen, photos.get(0).getName());
		// The photo that was not chosen stays listed, so the empty-list view stays hidden.
		assertEquals(1, screen.adapter.getChildrenCount(0));
		assertEquals(View.GONE, screen.findViewById(R.id.nofile).getVisibility());
	}
}
