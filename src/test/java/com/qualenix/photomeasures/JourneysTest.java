/*
 * Journeys across screens started from the PhotoMeasures browser. Each test launches the browser,
 * taps top-bar buttons by their text, and builds the started screen from the intent the browser
 * sent. It then passes that screen's result back through receiveResult, as the framework would.
 * The three journeys are: a search into folder selection and then opening the editor, linking
 * Dropbox in Settings with the store checked against local data before and after a browser
 * refresh, and opening Help from the options menu.
 */
package com.qualenix.photomeasures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dropbox.standin.DropboxService;
import com.qualenix.utils.DataStorage;
import com.qualenix.utils.DraggableFrameView;
import com.qualenix.utils.DropboxManager;
import com.qualenix.utils.FSEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/** Search, Dropbox and help, started from PhotoMeasures and joined as the app joins its screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JourneysTest {

	/**
	 * Kept so later steps can pause and resume the browser, as when another screen covers it.
	 */
	ActivityController<PhotoMeasures> controller;
	PhotoMeasures browser;

	@Before
	public void setUp() throws Exception {
		Device.prepare();
	}

	void launch() throws Exception {
		controller = Robolectric.buildActivity(PhotoMeasures.class).setup();
		browser = controller.get();
		// Lets the browser's startup work on the looper and in its AsyncTasks finish before any
		// assertion.
		Device.settle();
	}

	// Taps the top bar button with this text; the screen it starts
	IntentForResult press(String text) throws Exception {
		ArrayList<View> found = new ArrayList<>();
		// Finds top-bar views whose text matches and clicks the first one found.
		browser.findViewById(R.id.top_bar).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		return shadowOf(browser).getNextStartedActivityForResult();
	}

	// Search → type "kit" → tap a row → its result back to the browser
	void search(int row) throws Exception {
		IntentForResult started = press("Search");
		// The browser starts Search for result with request code 12000.
		assertEquals(12000, started.requestCode);
		Search search = Robolectric.buildActivity(Search.class, started.intent).setup().get();
		((EditText) search.findViewById(R.id.search_text)).setText("kit");
		// Settling after typing lets the search run and fill the result list.
		Device.settle();
		ExpandableListView list = search.findViewById(R.id.search_results);
		// row is a flat position that counts section headers, so row 1 is the folder Kitchen and
		// row 3 the photo Kitchen table.
		list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
		shadowOf(browser).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		Device.settle();
	}

	static DraggableFrameView shown(ViewGroup list, FSEntry entry) {
		// The item views sit inside the list's first child. Frames for the entry that are hidden
		// are skipped, and the method returns null if none is visible.
		ViewGroup items = (ViewGroup) list.getChildAt(0);
		for (int i = 0; i < items.getChildCount(); i++) {
			DraggableFrameView v = (DraggableFrameView) items.getChildAt(i);
			if (v.entry.getId().equals(entry.getId()) && v.getVisibility() == View.VISIBLE)
				return v;
		}
		return null;
	}

	void tap(View v) throws Exception {
		int[] at = new int[2];
		// Sends a down and an up at the view's center through the activity, so the touch takes the
		// same dispatch path as a finger.
		v.getLocationInWindow(at);
		long down = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
			browser.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
		Device.settle();
	}

	@Test
	public void searchResultsSelectTheFolderAndOpenThePhoto() throws Exception {
		DataStorage ds = DataStorage.getInstance();
		FSEntry kitchen = ds.createEntry("Kitchen");
		FSEntry garage = ds.createEntry("Garage");
		FSEntry table = ds.createFileEntry("Kitchen table", kitchen.getId());
		launch();
		assertEquals(garage, browser.currentFolder);

		search(1);		// FOLDERS (1), Kitchen, PHOTOS (1), Kitchen table
		assertEquals(kitchen, browser.currentFolder);
		assertNotNull(shown(browser.filesView, table));
		// Picking a folder result only selects it; no other screen is started.
		assertNull(shadowOf(browser).getNextStartedActivityForResult());

		tap(shown(browser.directoriesView, garage));
		assertEquals(garage, browser.currentFolder);
		search(3);
		assertEquals(kitchen, browser.currentFolder);
		// The editor is started after a delay, so the looper's clock is moved on 100 ms before the
		// started intent is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		IntentForResult editor = shadowOf(browser).getNextStartedActivityForResult();
		assertEquals(Editor.class.getName(), editor.intent.getComponent().getClassName());
		assertEquals(102, editor.requestCode);
		assertEquals(table.getId(), editor.intent.getStringExtra("fA"));
		assertEquals(kitchen.getId(), editor.intent.getStringExtra("dA"));
	}

	// relative path -> content of every file under dir, without those that never leave the device
	static Map<String, String> files(File dir) throws Exception {
		Map<String, String> m = new TreeMap<>();
		list(dir, "", m);
		return m;
	}

	/**
	 * Builds slash-separated relative paths recursively. Skipped are entries.db,
	 * deletedEntries.dat, everything under RestorableEntries, and .nomedia files at any depth.
	 * ISO-8859-1 maps each byte to one character, so binary files compare exactly.
	 */
	static void list(File f, String path, Map<String, String> m) throws Exception {
		if (f.isDirectory()) {
			for (String n : f.list())
				list(new File(f, n), path.isEmpty() ? n : path + "/" + n, m);
		} else if (!path.matches("entries\\.db|deletedEntries\\.dat|RestorableEntries/.*|(.*/)?\\.nomedia")) {
			m.put(path, new String(Files.readAllBytes(f.toPath()), "ISO-8859-1"));
		}
	}

	@Test
	public void linkedInSettingsTheBrowsersChangesReachTheStoreOnItsRefresh() throws Exception {
		launch();
		File data = new File(DataStorage.getDataPath());
		File store = new File(browser.getFilesDir(), DropboxService.STORE + "/Data");

		IntentForResult started = press("Settings");
		// The browser is paused while Settings is in front, as it would be on a device.
		controller.pause();
		Settings settings = Robolectric.buildActivity(Settings.class, started.intent).setup().get();
		settings.findViewById(R.id.dropbox_link).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		// Waits up to 500 × 20 ms, 10 seconds, for the first synchronization after linking to end.
		for (int i = 0; i < 500 && DropboxManager.isSynchronizing(); i++)
			Thread.sleep(20);
		Device.settle();
		assertEquals(settings.getString(R.string.kDropboxLinked), ((TextView) settings.findViewById(R.id.dropbox_status)).getText().toString());
		// Straight after linking, the store mirrors the local data file for file.
		assertEquals(files(data), files(store));
		settings.onBackPressed();
		shadowOf(browser).receiveResult(started.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		// Hands Settings' result back and resumes the browser, in that order.
		controller.resume();
		Device.settle();

		browser.findViewById(R.id.button_new).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ButtonNewCategory).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(500)).setText("Attic");
		dialog.findViewById(R.id.ok).performClick();
		Device.settle();
		String attic = browser.currentFolder.getId();
		// Creating a folder does not write it to the store; only the next refresh does.
		assertFalse(new File(store, attic).exists());

		// the browser's refresh: a message at a time, watching its progress section
		controller.pause().resume();
		View section = browser.findViewById(R.id.dropbox_section);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		boolean progressShown = false;
		// Runs at most 1000 steps, one message at a time, so a progress section that shows only
		// briefly can still be seen. Each step sleeps 5 ms when the looper is idle but
		// synchronization is still running.
		for (int i = 0; i < 1000 && (DropboxManager.isSynchronizing() || !looper.isIdle()); i++) {
			if (looper.isIdle())
				Thread.sleep(5);
			else
				looper.runOneTask();
			progressShown |= section.getVisibility() == View.VISIBLE && browser.findViewById(R.id.dropbox_spinner).getVisibility() == View.VISIBLE;
		}
		Device.settle();
		// A further second of looper time lets delayed hiding of the progress section happen
		// before its visibility is checked.
		looper.idleFor(Duration.ofSeconds(1));

		assertTrue(progressShown);
		assertEquals(View.GONE, section.getVisibility());
		// After the refresh the new folder's data.xfo is in the store, and both trees match again.
		assertTrue(new File(store, attic + "/data.xfo").isFile());
		assertEquals(files(data), files(store));
	}

	@Test
	public void theOptionsMenuStartsHelp() throws Exception {
		launch();
		// Selects the Help item as a tap in the options menu would.
		browser.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menu_help, 0);

		Intent started = shadowOf(browser).getNextStartedActivity();
		assertEquals(Help.class.getName(), started.getComponent().getClassName());
		Help help = Robolectric.buildActivity(Help.class, started).setup().get();
		assertEquals("file:///android_asset/help/index.html", shadowOf((WebView) help.findViewById(R.id.help_web)).getLastLoadedUrl());
	}
}
