package com.qualenix.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FileBrowserOverlay extends FrameLayout {

	public FileBrowserOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Boolean isAnimating() {
		return false;
	}

	public void startDrag(Point touchPos, DraggableFrameView element) {
	}

	public void moveDrag(Point touchPos, DraggableFrameView element) {
	}

	public Boolean endDrag(Point touchPos, DraggableFrameView element) {
		return false;
	}

	public void refresh() {
	}
}
