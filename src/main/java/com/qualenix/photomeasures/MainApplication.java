/*
 * Keeps the Application object in a static field during onCreate so code without a Context can
 * reach it; getAppContext throws before then.
 */
package com.qualenix.photomeasures;

import android.app.Application;
import android.content.Context;

public class MainApplication extends Application {
	private static MainApplication instance = null;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MainApplication getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}
}
