/*
 * Tests the Search activity on a store holding the folders Kitchen and Garage and a photo, Kitchen
 * table, inside Kitchen. Typing into the search field fills an expandable list with a FOLDERS
 * group and then a PHOTOS group, each headed with its match count and each shown only when it has
 * matches. Tapping a row finishes the activity with RESULT_OK and the chosen ids in the result
 * extras. The search key with nothing chosen finishes it with RESULT_CANCELED and no intent.
 */
package com.qualenix.photomeasures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.qualenix.utils.DataStorage;
import com.qualenix.utils.FSEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * Kept to compare with the ids the activity hands back.
	 */
	FSEntry kitchen;
	FSEntry table;
	Search search;
	ExpandableListView list;

	@Before
	public void setUp() throws Exception {
		// Entries are made in DataStorage before Search is built, so the activity searches data
		// that already exists.
		Device.prepare();
		DataStorage ds = DataStorage.getInstance();
		kitchen = ds.createEntry("Kitchen");
		ds.createEntry("Garage");
		table = ds.createFileEntry("Kitchen table", kitchen.getId());
		search = Robolectric.buildActivity(Search.class).setup().get();
		list = search.findViewById(R.id.search_results);
	}

	void type(String text) throws Exception {
		((EditText) search.findViewById(R.id.search_text)).setText(text);
		// Device.settle lets the search that follows the text change finish before the adapter is
		// read.
		Device.settle();
	}

	// Taps the row at a flat position of the list, as a finger does
	void tap(int position) {
		// performItemClick needs the row's view, and getChildAt counts from the first visible row,
		// so the flat position is shifted by getFirstVisiblePosition. Flat positions count group
		// headers too: 0 is the first header and 1 is its first child.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
	}

	@Test
	public void typingListsMatchingFoldersAndPhotosAndTappingAFolderSelectsIt() throws Exception {
		type("kit");

		// kit matches Kitchen and Kitchen table, giving one folder and one photo.
		assertEquals(2, search.adapter.getGroupCount());
		assertEquals("FOLDERS (1)", search.adapter.getGroup(0));
		assertEquals("Kitchen", ((FSEntry) search.adapter.getChild(0, 0)).getName());
		assertEquals("PHOTOS (1)", search.adapter.getGroup(1));
		assertEquals("Kitchen table", ((FSEntry) search.adapter.getChild(1, 0)).getName());
		assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
		assertEquals(View.GONE, search.findViewById(R.id.search_empty).getVisibility());

		// Flat position 1 is Kitchen, under FOLDERS.
		tap(1);

		assertTrue(search.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		Intent result = shadowOf(search).getResultIntent();
		// Extra iC is true for a folder, and C carries that folder's id.
		assertTrue(result.getBooleanExtra("iC", false));
		assertEquals(kitchen.getId(), result.getStringExtra("C"));
	}

	@Test
	public void matchingIgnoresCaseAndTappingAPhotoReturnsItAndItsFolder() throws Exception {
		// TABLE matches only Kitchen table, so the single group is PHOTOS and position 1 is that
		// photo.
		type("TABLE");

		assertEquals(1, search.adapter.getGroupCount());
		assertEquals("PHOTOS (1)", search.adapter.getGroup(0));

		tap(1);

		Intent result = shadowOf(search).getResultIntent();
		// For a photo, iC is false, C holds its folder's id and F the photo's id.
		assertFalse(result.getBooleanExtra("iC", true));
		assertEquals(kitchen.getId(), result.getStringExtra("C"));
		assertEquals(table.getId(), result.getStringExtra("F"));
		assertTrue(search.isFinishing());
	}

	@Test
	public void aQueryWithoutMatchShowsTheLabelAndSearchKeyLeavesWithoutResult() throws Exception {
		type("zzz");
		assertEquals(0, search.adapter.getGroupCount());
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_empty).getVisibility());

		// Clearing the text hides the no-match label again.
		type("");
		assertEquals(View.GONE, search.findViewById(R.id.search_empty).getVisibility());

		((EditText) search.findViewById(R.id.search_text)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(search.isFinishing());
		// No row was tapped, so no result intent is set.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
		assertNull(shadowOf(search).getResultIntent());
	}
}
