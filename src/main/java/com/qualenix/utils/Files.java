package com.qualenix.utils;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

public class Files extends BrowserScrollView {

	public Files(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void clearContents() {
	}

	public void setThumbnails(ArrayList<Object> thumbnails) {
	}

	public void populate() {
	}
}
