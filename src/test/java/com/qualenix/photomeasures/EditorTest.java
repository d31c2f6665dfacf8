/*
 * Drives the measuring Editor with synthetic touches on its zoom view while advancing the main
 * looper's clock. setUp makes a folder and a file entry, and importPhoto stores a 600x800 JPEG for
 * that entry with a thumbnail and image info. open starts the Editor with the folder id under dA
 * and the file id under fA. The tests draw, move, restyle and delete shapes, and use the zoom
 * buttons. They check the saved thumbnail, reload the drawing, and cover a cancelled label edit
 * and a photo that cannot load.
 */
package com.qualenix.photomeasures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.qualenix.utils.DataStorage;
import com.qualenix.utils.FSEntry;
import com.qualenix.utils.ImageInfo;
import com.qualenix.utils.ImageOrientation;
import com.qualenix.utils.ImageUtils;
import com.qualenix.utils.Point;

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

/** The measuring editor, started as OpenEditorTask starts it, driven by touches on its zoom view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

	private String folderId;
	private String fileId;
	private View zoom;
	/**
	 * Shared by every event of one gesture, so the moves and the up carry the same down time as
	 * their down.
	 */
	private long downTime;

	@Before
	public void setUp() {
		Device.prepare();
		folderId = DataStorage.getInstance().createEntry("Kitchen").getId();
		FSEntry file = DataStorage.getInstance().createFileEntry("Cupboard", folderId);
		fileId = file.getId();
	}

	// A 600x800 photo imported the way the browser imports one
	private void importPhoto() throws Exception {
		File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		Bitmap b = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
		// The fill has red 90, well under the 180 that redPixels needs, so the thumbnail holds no
		// red until shapes are drawn into it.
		new Canvas(b).drawColor(Color.rgb(90, 120, 160));
		try (FileOutputStream out = new FileOutputStream(jpeg)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// processImage stores the photo as the entry's jpg. The thumbnail is then made from that
		// stored copy, not the source, together with a default ImageInfo.
		ImageUtils.processImage(Uri.fromFile(jpeg), null, folderId, fileId);
		Bitmap stored = BitmapFactory.decodeFile(DataStorage.getEntryDataPath(fileId, folderId, "jpg"));
		ImageUtils.saveThumbnail(stored, ImageOrientation.UIImageOrientationUp, folderId, fileId);
		ImageUtils.writeImageInfo(new ImageInfo(), folderId, fileId);
	}

	private Editor open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Editor.class).putExtra("dA", folderId).putExtra("fA", fileId);
		Editor editor = Robolectric.buildActivity(Editor.class, intent).setup().get();
		// Advancing 100 ms lets posted loading and layout run, so the zoom view has a size before
		// any touch is scaled by it.
		idle(100);
		zoom = editor.findViewById(R.id.zoom_view);
		return editor;
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	// (x, y) as fractions of the zoom view
	private void touch(int action, float x, float y) {
		// Fractions are scaled by the view's current size, so a gesture keeps its meaning whatever
		// size the view is laid out at.
		zoom.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x * zoom.getWidth(), y * zoom.getHeight(), 0));
	}

	// down and moves, the finger still on the photo
	private void hold(float x0, float y0, float x1, float y1) {
		downTime = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		// The pause after down is followed by four equal moves; from .2 to .8 they land at .35,
		// .5, .65 and .8.
		idle(100);
		for (int i = 1; i <= 4; i++) {
			touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4);
			idle(20);
		}
	}

	private void drag(float x0, float y0, float x1, float y1) {
		hold(x0, y0, x1, y1);
		touch(MotionEvent.ACTION_UP, x1, y1);
		// 500 ms after the up gives delayed handlers time to run before the next check.
		idle(500);
	}

	private void press(View button, long ms) {
		// Holding for ms before the up makes this a timed press, as the zoom buttons are checked
		// by how long they are held.
		button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		idle(ms);
		button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
	}

	private void tap(float x, float y) {
		downTime = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x, y);
		// Only 30 ms between down and up, so the touch reads as a quick tap rather than a hold.
		idle(30);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(500);
	}

	private static int redPixels(Bitmap b) {
		int n = 0;
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++) {
				int c = b.getPixel(x, y);
				// Counts strongly red pixels only: red above 180 with green and blue both below
				// 90.
				if (Color.red(c) > 180 && Color.green(c) < 90 && Color.blue(c) < 90)
					n++;
			}
		return n;
	}

	private static void assertAt(Point expected, Point p) {
		// One unit of tolerance on each axis absorbs rounding from the view-to-model mapping.
		assertEquals(expected.x, p.x, 1);
		assertEquals(expected.y, p.y, 1);
	}

	@Test
	public void measuresAPhotoAndKeepsTheDrawing() throws Exception {
		importPhoto();
		Editor editor = open();

		// A horizontal drag on an empty photo with the default tool creates a Line and leaves it
		// selected, showing the edit bar.
		drag(.2f, .3f, .8f, .3f);
		Line line = (Line) editor.manager.selected;
		assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_bar).getVisibility());
		editor.findViewById(R.id.button_style).performClick();
		((ViewGroup) editor.findViewById(R.id.style_panel)).getChildAt(2).performClick();
		editor.findViewById(R.id.button_flip).performClick();
		assertEquals(2, line.lineType);
		assertEquals(2, AppSettings.getLastTool());
		assertTrue(line.measureFlipped);

		// The expected end is computed before the move, from the same view point the finger will
		// finish on.
		Point end = editor.zoomView.toModel(.8f * zoom.getWidth(), .45f * zoom.getHeight());
		hold(.8f, .3f, .8f, .45f);		// its end point, under the magnifier
		// The magnifier shows only while the end point is held, and hides on the up.
		assertEquals(View.VISIBLE, editor.findViewById(R.id.magnifier).getVisibility());
		touch(MotionEvent.ACTION_UP, .8f, .45f);
		assertEquals(View.GONE, editor.findViewById(R.id.magnifier).getVisibility());
		assertAt(end, line.endPoint);
		Point start = new Point(line.startPoint);
		// Subtracting toModel(0, 0) cancels the translation, leaving the model shift for a drag of
		// 0.2 of the view height.
		Point delta = editor.zoomView.toModel(0, .2f * zoom.getHeight());
		delta.subtract(editor.zoomView.toModel(0, 0));
		// The line now runs from (.2, .3) to (.8, .45). At x .32 it is at y .3 + .15 × .12 / .6 =
		// .33, so the press lands on the line itself, not on an end.
		drag(.32f, .33f, .32f, .53f);	// the whole line
		assertAt(Point.sum(start, delta), line.startPoint);
		// A tap on an empty part of the photo clears the selection.
		tap(.5f, .9f);
		assertNull(editor.manager.selected);

		editor.findViewById(R.id.tool_angle).performClick();
		drag(.3f, .75f, .6f, .75f);
		assertTrue(editor.manager.selected instanceof Angle);
		tap(.5f, .9f);
		editor.findViewById(R.id.tool_text).performClick();
		drag(.7f, .15f, .5f, .1f);
		assertTrue(editor.manager.selected instanceof Text);
		editor.findViewById(R.id.button_delete).performClick();
		// Deleting the selected text leaves the line and the angle.
		assertEquals(2, editor.manager.size());

		float scale = editor.zoomView.getScale();
		// Holding zoom_in for 400 ms must raise the scale, and holding zoom_out for 200 ms must
		// lower it from there.
		press(editor.findViewById(R.id.zoom_in), 400);
		float zoomed = editor.zoomView.getScale();
		assertTrue(zoomed > scale);
		press(editor.findViewById(R.id.zoom_out), 200);
		assertTrue(editor.zoomView.getScale() < zoomed);

		// The thumbnail is read before leaving, so it can be compared with the one saved on exit.
		Bitmap plain = BitmapFactory.decodeFile(DataStorage.getEntryDataPath(fileId, folderId, "ctf"));
		// Back saves and finishes with RESULT_OK, and returns both ids to the caller.
		editor.onBackPressed();
		ShadowActivity shadow = shadowOf(editor);
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals(fileId, shadow.getResultIntent().getStringExtra("fA"));
		assertEquals(folderId, shadow.getResultIntent().getStringExtra("dA"));
		Bitmap thumbnail = BitmapFactory.decodeFile(DataStorage.getEntryDataPath(fileId, folderId, "ctf"));
		assertEquals(0, redPixels(plain));
		// Red pixels appear only in the thumbnail saved on exit, so the shapes were drawn into it.
		assertTrue(redPixels(thumbnail) > 100);

		// Reopening loads the saved drawing, with the line first and then the angle. Positions
		// match within the tolerance, and style and flip are kept.
		Editor reopened = open();
		assertEquals(2, reopened.manager.size());
		Line kept = (Line) reopened.manager.getPrimitives().get(0);
		assertTrue(reopened.manager.getPrimitives().get(1) instanceof Angle);
		assertAt(line.startPoint, kept.startPoint);
		assertAt(line.endPoint, kept.endPoint);
		assertEquals(2, kept.lineType);
		assertTrue(kept.measureFlipped);
	}

	@Test
	public void touchesThatCreateNothing() throws Exception {
		importPhoto();
		Editor editor = open();

		// A tap with no drag creates no shape.
		tap(.5f, .5f);
		assertNull(editor.manager.selected);
		assertEquals(0, editor.manager.size());

		// After button_lock, even a full drag creates nothing.
		editor.findViewById(R.id.button_lock).performClick();
		drag(.2f, .3f, .8f, .3f);
		assertNull(editor.manager.selected);
		assertEquals(0, editor.manager.size());
	}

	@Test
	public void aCancelledLabelEditorLeavesTheLabel() throws Exception {
		importPhoto();
		Editor editor = open();
		drag(.2f, .3f, .8f, .3f);
		Line line = (Line) editor.manager.selected;

		Point label = line.measure.center;
		// The label's center is divided by the view's size to give the fractions that tap expects.
		tap(label.x / zoom.getWidth(), label.y / zoom.getHeight());
		ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
		assertTrue(editor.editing);
		// editing stays true until the label editor's result arrives; a cancel clears it and
		// leaves the label at "?".
		shadowOf(editor).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertFalse(editor.editing);
		assertEquals("?", line.measure.label());
	}

	@Test
	public void aPhotoThatCannotBeLoadedReturnsCanceled() {
		Editor editor = open();		// the entry has no data.jpg
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
	}
}
