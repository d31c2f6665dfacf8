/*
 * Robolectric tests of DataStorage. Each test prepares the device, takes the shared instance and
 * builds folders and photo entries through it. It then checks what reads back: the name and
 * orientation kept for one photo, the orders of listed entries after create, delete, move and
 * folder removal, and the order restored from a saved order file.
 */
package com.qualenix.utils;

import static org.junit.Assert.assertEquals;

import com.qualenix.photomeasures.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DataStorageTest {

	private DataStorage store;

	@Before
	public void setUp() {
		Device.prepare();
		store = DataStorage.getInstance();
	}

	/**
	 * Joins the names with commas and asserts that each entry's order equals its list index, so
	 * every listing checked through it also proves the orders run 0, 1, 2 with no gaps.
	 */
	private static String ids(ArrayList<FSEntry> entries) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < entries.size(); i++) {
			assertEquals(i, entries.get(i).getOrder());
			sb.append(sb.length() == 0 ? "" : ",").append(entries.get(i).getName());
		}
		return sb.toString();
	}

	@Test
	public void dataXfoKeepsTheNameAndTheOrientationOfItsTwoWriters() {
		String folder = store.createEntry("Folder").getId();
		String file = store.createFileEntry("Photo", folder).getId();
		ImageInfo info = new ImageInfo();
		info.orientation = ImageOrientation.UIImageOrientationLeft;
		ImageUtils.writeImageInfo(info, folder, file);
		// The orientation is written first and the rename comes after, so the two asserts below
		// show that the rename kept the orientation and that the new name was stored.
		store.importEntry(file, "Renamed", folder);

		assertEquals(ImageOrientation.UIImageOrientationLeft, ImageUtils.readImageInfo(file, folder).orientation);
		assertEquals("Renamed", DataStorage.readLogicalName(folder + "/" + file));
	}

	@Test
	public void ordersStayZeroToNAfterInsertRemoveAndMove() {
		String a = store.createEntry("A").getId();
		String b = store.createEntry("B").getId();
		FSEntry p1 = store.createFileEntry("P1", a);
		store.createFileEntry("P2", a);
		FSEntry p3 = store.createFileEntry("P3", a);
		// The newest entries come first: A was created before B, so the root lists B,A, and P1 to
		// P3 list as P3,P2,P1.
		assertEquals("B,A", ids(store.listRootEntries()));
		assertEquals("P3,P2,P1", ids(store.listEntries(a)));

		store.deleteEntry(p3.getId(), a);
		store.moveEntry(p1, b);
		assertEquals("P2", ids(store.listEntries(a)));
		assertEquals("P1", ids(store.listEntries(b)));

		store.removeFolder(b);
		assertEquals("A", ids(store.listRootEntries()));
	}

	@Test
	public void restoreOrderAppliesTheSavedOrderAndPutsUnknownEntriesLast() {
		String folder = store.createEntry("Folder").getId();
		FSEntry x = store.createFileEntry("X", folder);
		FSEntry y = store.createFileEntry("Y", folder);
		FSEntry z = store.createFileEntry("Z", folder);
		OrderFile ord = new OrderFile(DataStorage.getDataFilePath(folder + "/data.ord"), 1);
		// The saved order names X and Z but not Y, so after restoreOrder the listing is X,Z,Y with
		// the unknown Y at the end.
		ord.writeList(new ArrayList<>(Arrays.asList(new EntryOrder(x.getId()), new EntryOrder(z.getId()))), "EOS");
		ord.save();

		store.restoreOrder(folder);

		assertEquals("X,Z,Y", ids(store.listEntries(folder)));
	}
}
