package com.qualenix.photomeasures;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Does the device's part before the app opens: mounted storage with free space and the
 * permissions a person grants. Each Robolectric test gets fresh directories, so the app's
 * static singletons, which outlive a test in this JVM, are cleared here too.
 */
public final class Device {

	static final String[] PERMISSIONS = {Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CAMERA};

	public static void prepare() {
		prepare(PERMISSIONS);
	}

	public static void prepare(String... permissions) {
		// Singletons are cleared first, so none keeps paths or state from an earlier test's
		// directories.
		clearSingletons();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Total, free and available block counts for the external storage directory, so free-space
		// checks find half the blocks free.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(permissions);
	}

	public static void clearSingletons() {
		clear("com.qualenix.utils.DataStorage", "instance");
		clear("com.qualenix.utils.EntryDatabase", "instance");
		clear("com.qualenix.photomeasures.DeletedEntriesManager", "instance");
		clear("com.qualenix.photomeasures.AppSettings", "instance");
		clear("com.qualenix.utils.DropboxManager", "messenger");
		clear("com.qualenix.utils.DropboxManager", "connected");
		clear("com.qualenix.utils.DropboxManager", "synchronizing");
		clear("com.qualenix.utils.DropboxManager", "changes");
	}

	/**
	 * Resets a static field by reflection: booleans to false, lists emptied in place, anything
	 * else to null. A missing class or field fails the test.
	 */
	static void clear(String className, String fieldName) {
		try {
			Field f = Class.forName(className).getDeclaredField(fieldName);
			f.setAccessible(true);
			if (f.getType() == boolean.class) {
				f.set(null, false);
			} else if (List.class.isAssignableFrom(f.getType())) {
				((List<?>) f.get(null)).clear();
			} else {
				f.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(className + "." + fieldName, e);
		}
	}

	/** Runs the main looper and waits for the app's AsyncTasks until both are quiet. */
	public static void settle() throws InterruptedException {
		int quiet = 0;
		// Needs five quiet rounds in a row, 20 ms apart, and gives up after 400 rounds, about 8
		// seconds of sleep.
		for (int i = 0; i < 400 && quiet < 5; i++) {
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle()
					|| ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			quiet = busy ? 0 : quiet + 1;
		}
	}
}
