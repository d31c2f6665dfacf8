/*
 * Zooms the view continuously in a fixed direction while a button is pressed and stops on release
 * or cancel. Returning false leaves the touch to the button's own handling.
 */
package com.qualenix.photomeasures;

import android.view.MotionEvent;
import android.view.View;

class EditorZoomTouchListener implements View.OnTouchListener {
	final MeasuresZoomView view;
	final int direction;

	EditorZoomTouchListener(MeasuresZoomView view, int direction) {
		this.view = view;
		this.direction = direction;
	}

	// zooms while the button is held
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			view.startZoom(direction);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			view.stopZoom();
			break;
		}
		return false;
	}
}
