/*
 * Tests typing a value for a primitive drawn in the Editor. setUp stores a Kitchen folder with a
 * Cupboard photo made from a 600 by 800 JPEG, then opens the Editor on it. Each test draws with
 * simulated touches, then taps the selected primitive's label. It runs the screen the Editor
 * starts for result 1500 with a parcelled copy of its intent, types and presses Done, and hands
 * the result back the same way. The label, and for a line the saved data.xpr, are then checked.
 */
package com.qualenix.photomeasures;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.qualenix.utils.DataStorage;
import com.qualenix.utils.ImageInfo;
import com.qualenix.utils.ImageUtils;
import com.qualenix.utils.OrderFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Value entry from the Editor: the label of the selected primitive tapped, its value typed in the screen that opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ValueEntryTest {

	private String folderId;
	private String fileId;
	private Editor editor;
	/**
	 * Every simulated touch goes to the zoom view, and draw scales fractions by its size.
	 */
	private View zoom;

	@Before
	public void setUp() throws Exception {
		Device.prepare();
		folderId = DataStorage.getInstance().createEntry("Kitchen").getId();
		fileId = DataStorage.getInstance().createFileEntry("Cupboard", folderId).getId();
		File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(jpeg)) {
			// A 600 by 800 bitmap is compressed to a JPEG in the cache directory and passed to
			// processImage as a file Uri. An ImageInfo is then written for the same entry.
			Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ImageUtils.processImage(Uri.fromFile(jpeg), null, folderId, fileId);
		ImageUtils.writeImageInfo(new ImageInfo(), folderId, fileId);
		// Extras dA and fA carry the folder and photo ids the Editor opens.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Editor.class).putExtra("dA", folderId).putExtra("fA", fileId);
		editor = Robolectric.buildActivity(Editor.class, intent).setup().get();
		zoom = editor.findViewById(R.id.zoom_view);
	}

	// a finger from (x0, y0) to (x1, y1), in pixels of the zoom view
	private void swipe(float x0, float y0, float x1, float y1) {
		long down = SystemClock.uptimeMillis();
		// Six events share one down time: DOWN at i = 0, MOVE at 1 to 4 and UP at 5. f = min(i,
		// 4)/4 runs 0, .25, .5, .75, 1, 1, so the last move and the UP land on the end point. The
		// looper idles 100 ms after DOWN and 30 ms after each later event.
		for (int i = 0; i <= 5; i++) {
			int action = 0 == i ? MotionEvent.ACTION_DOWN : 5 == i ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			float f = Math.min(i, 4) / 4f;
			// Single-pointer events with meta state 0, in zoom view pixels.
			zoom.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x0 + (x1 - x0) * f, y0 + (y1 - y0) * f, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(0 == i ? 100 : 30));
		}
	}

	private void draw(float x0, float y0, float x1, float y1) {
		// Fractions of the zoom view's size: on a view 1000 pixels wide, x = .2 becomes pixel 200.
		swipe(x0 * zoom.getWidth(), y0 * zoom.getHeight(), x1 * zoom.getWidth(), y1 * zoom.getHeight());
	}

	// what the system hands on is a copy, as after a trip between processes
	private static Intent sent(Intent intent) {
		Parcel p = Parcel.obtain();
		intent.writeToParcel(p, 0);
		// Rewinding to 0 lets createFromParcel read the intent from the start of what was written.
		p.setDataPosition(0);
		return Intent.CREATOR.createFromParcel(p);
	}

	// taps the label, types into the screen the Editor starts, presses Done there and hands its result back
	private void enter(Measure label, int field, String text, int... buttons) throws Exception {
		// A swipe whose start and end coincide acts as a tap on the label's centre, taken as zoom
		// view pixels.
		swipe(label.center.x, label.center.y, label.center.x, label.center.y);
		ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(1500, started.requestCode);
		// The screen's class is read from the intent's component, so one helper serves both the
		// length screen and the angle or text screen.
		Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(type, sent(started.intent)).setup().get();
		// Buttons such as unit choices are pressed before typing.
		for (int id : buttons)
			screen.findViewById(id).performClick();
		EditText value = screen.findViewById(field);
		// append adds to whatever the field already holds.
		value.append(text);
		value.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The screen's result intent is copied too and delivered to the Editor under the intent
		// that started it.
		shadowOf(editor).receiveResult(started.intent, shadowOf(screen).getResultCode(), sent(shadowOf(screen).getResultIntent()));
	}

	@Test
	public void aLengthTypedForALineShowsOnItsLabelAndIsSaved() throws Exception {
		// A horizontal stroke at 30% of the height, which leaves the new line selected.
		draw(.2f, .3f, .8f, .3f);
		Line line = (Line) editor.manager.selected;
		// The metric unit, then unit1, then 12.5 give the label 12.5 cm.
		enter(line.measure, R.id.measure_edit_text, "12.5", R.id.unit_metric, R.id.unit1);
		assertEquals("12.5 cm", line.measure.label());

		editor.onBackPressed();
		editor.onBackPressed();
		// After two Back presses, data.xpr holds the line with its typed value.
		Line saved = (Line) new OrderFile(DataStorage.getEntryDataPath(fileId, folderId, "xpr")).readList("PrimitivesList").get(0);
		assertEquals("12.5 cm", saved.measure.label());
	}

	@Test
	public void anAngleAndANoteShowWhatIsTypedForThem() throws Exception {
		// The angle tool is chosen before drawing.
		editor.findViewById(R.id.tool_angle).performClick();
		draw(.3f, .75f, .6f, .75f);
		Angle angle = (Angle) editor.manager.selected;
		enter(angle.measure, R.id.angle_edit_text, "45");
		assertEquals("45\u00BA", angle.measure.label());

		editor.onBackPressed();
		editor.findViewById(R.id.tool_text).performClick();
		// The note is drawn right to left and upward. Its value screen uses angle_edit_text as the
		// field, as the angle's does.
		draw(.7f, .15f, .5f, .1f);
		Text note = (Text) editor.manager.selected;
		enter(note.measure, R.id.angle_edit_text, "Door left");
		assertEquals("Door left", note.measure.label());
	}
}
