package com.qualenix.photomeasures;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: opens PhotoMeasures the way a person does, after doing the device's part
 * (storage mounted with free space, permissions answered), and saves a PNG of its window.
 * Run with the README's start command; the test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Storage and permissions must be in place before the activity is built, because setup()
		// runs its creation at once.
		Device.prepare();
		PhotoMeasures activity = Robolectric.buildActivity(PhotoMeasures.class).setup().get();
		Device.settle();
		View root = activity.getWindow().getDecorView();
		// The decor view has its size only after setup and settle. A zero width or height would
		// make createBitmap throw.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File("target/photomeasures-start.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("PhotoMeasures started; its window is saved in " + png);
	}
}
