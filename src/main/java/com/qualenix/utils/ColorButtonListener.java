/*
 * One listener per colour button. A click stores its colour index in the activity's selectedColor
 * and paints both preview views with the border colour that DraggableFrameView gives for that
 * index.
 */
package com.qualenix.utils;

import android.view.View;

class ColorButtonListener implements View.OnClickListener {
	final FileBrowserActivity activity;
	final View previewTop;
	final int colorIndex;
	final View previewBottom;

	ColorButtonListener(FileBrowserActivity activity, View previewTop, int colorIndex, View previewBottom) {
		this.activity = activity;
		this.previewTop = previewTop;
		this.colorIndex = colorIndex;
		this.previewBottom = previewBottom;
	}

	@Override
	public void onClick(View v) {
		activity.selectedColor = colorIndex;
		previewTop.setBackgroundColor(DraggableFrameView.getBorderColor(colorIndex));
		previewBottom.setBackgroundColor(DraggableFrameView.getBorderColor(colorIndex));
	}
}
