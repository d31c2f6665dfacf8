package com.qualenix.utils;

import android.content.Context;
import android.util.AttributeSet;

public class Directories extends BrowserScrollView {

	public Directories(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void selectEntry(FSEntry folder) {
	}
}
