/*
 * Tests the Settings activity. Check boxes and radio groups must start at their defaults, be kept
 * when the screen is left with Back, and be read again by AppSettings after
 * Device.clearSingletons. The Dropbox link button must ask for confirmation in a dialog, and the
 * status text must follow DropboxManager. The synchronize button must show progress while
 * DropboxManager synchronizes. Radio groups are driven and read by child index through tick and
 * ticked.
 */
package com.qualenix.photomeasures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qualenix.utils.DropboxManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() {
		Device.prepare();
	}

	static void tick(RadioGroup group, int index) {
		// Clicks the radio button at the given child index, as a user's tap would.
		group.getChildAt(index).performClick();
	}

	static int ticked(RadioGroup group) {
		// Gives the index of the checked button among the group's children. With nothing checked
		// the id is -1, findViewById finds no view and the index is -1.
		return group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
	}

	@Test
	public void changedSettingsAreKeptAfterLeavingAndReadByTheApp() {
		ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
		Settings settings = controller.get();
		CheckBox tutorial = settings.findViewById(R.id.settings_tutorial);
		CheckBox compress = settings.findViewById(R.id.settings_compress);
		CheckBox hardware = settings.findViewById(R.id.settings_hw_accel);
		// Defaults: all three boxes checked, export resolution at index 1 and line colour at index
		// 3.
		assertTrue(tutorial.isChecked() && compress.isChecked() && hardware.isChecked());
		assertEquals(1, ticked(settings.findViewById(R.id.settings_export_res)));
		assertEquals(3, ticked(settings.findViewById(R.id.settings_line_color)));

		tutorial.performClick();
		compress.performClick();
		hardware.performClick();
		tick(settings.findViewById(R.id.settings_export_res), 2);
		tick(settings.findViewById(R.id.settings_line_color), 0);
		// The angle colour group is read back later through getArrowColor.
		tick(settings.findViewById(R.id.settings_angle_color), 4);
		tick(settings.findViewById(R.id.settings_text_color), 8);
		// Back, then the full lifecycle through destroy, so saving on leaving has run before the
		// values are checked.
		settings.onBackPressed();
		controller.pause().stop().destroy();

		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

		// A new start of the app reads them again from its preferences
		Device.clearSingletons();
		assertFalse(AppSettings.getTutorialEnabled());
		assertFalse(AppSettings.getCompressExports());
		assertFalse(AppSettings.getHardwareAcceleration());
		// Index 2 of the export group reads back as 12, while the colour groups give back the
		// ticked index itself: 0, 4 and 8.
		assertEquals(12, AppSettings.getExportRes());
		assertEquals(0, AppSettings.getLineColor());
		assertEquals(4, AppSettings.getArrowColor());
		assertEquals(8, AppSettings.getTextColor());

		// A new Settings screen shows the stored choices ticked.
		settings = Robolectric.buildActivity(Settings.class).setup().get();
		assertFalse(((CheckBox) settings.findViewById(R.id.settings_tutorial)).isChecked());
		assertFalse(((CheckBox) settings.findViewById(R.id.settings_hw_accel)).isChecked());
		assertEquals(2, ticked(settings.findViewById(R.id.settings_export_res)));
		assertEquals(8, ticked(settings.findViewById(R.id.settings_text_color)));
	}

	@Test
	public void linkAsksFirstAndTheStatusFollowsTheManager() throws Exception {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		TextView status = settings.findViewById(R.id.dropbox_status);
		// Unlinked at start, so the synchronize button is hidden.
		assertEquals(settings.getString(R.string.kDropboxNotLinked), status.getText().toString());
		assertEquals(View.GONE, settings.findViewById(R.id.dropbox_synchronize).getVisibility());

		settings.findViewById(R.id.dropbox_link).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Cancel closes the confirmation and leaves DropboxManager unlinked.
		dialog.findViewById(R.id.cancel).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(DropboxManager.isLinked());

		settings.findViewById(R.id.dropbox_link).performClick();
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.ok).performClick();
		assertFalse(dialog.isShowing());
		// Linking can complete later, so the outcome is read after settle. Either outcome is
		// accepted as long as the status text matches DropboxManager.isLinked.
		Device.settle();

		boolean linked = DropboxManager.isLinked();
		assertEquals(settings.getString(linked ? R.string.kDropboxLinked : R.string.kDropboxNotLinked), status.getText().toString());
		// When linked, the link button unlinks after a second confirmation, and AppSettings no
		// longer records a link.
		if (linked) {
			assertEquals(View.VISIBLE, settings.findViewById(R.id.dropbox_synchronize).getVisibility());
			settings.findViewById(R.id.dropbox_link).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
			assertEquals(settings.getString(R.string.kDropboxNotLinked), status.getText().toString());
			assertFalse(AppSettings.getDropboxLinked());
		}
	}

	@Test
	public void synchronizeShowsProgressUntilTheManagerIsDone() throws Exception {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		TextView button = settings.findViewById(R.id.dropbox_synchronize);

		button.performClick();
		// The flag is set at once by the click, and the button text switches to kSynchronizing.
		assertTrue(settings.isSynchronizing);
		assertEquals(settings.getString(R.string.kSynchronizing), button.getText().toString());

		// Polls DropboxManager for at most 50 × 100 ms, which is 5 s. The main looper then runs 2
		// s so the end of synchronization reaches the activity and the button text is restored.
		for (int i = 0; i < 50 && DropboxManager.isSynchronizing(); i++) {
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		assertFalse(settings.isSynchronizing);
		assertEquals(settings.getString(R.string.kSynchronize), button.getText().toString());
	}
}
