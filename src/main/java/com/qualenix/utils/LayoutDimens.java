package com.qualenix.utils;

import android.content.res.Resources;

// Sizes in pixels for the device's density
public class LayoutDimens {

	private static final float density = Resources.getSystem().getDisplayMetrics().density;

	// half-size of a finger target
	public static final float touchSize = 24 * density;
	public static final float handleRadius = 8 * density;
	// height of the bottom export and organize menus (activity_file_browser.xml)
	public static final float menuHeight = 56 * density;
}
