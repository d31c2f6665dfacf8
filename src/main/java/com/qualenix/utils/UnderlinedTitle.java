/*
 * After normal drawing, finds the nearest DraggableFrameView ancestor and draws a 3dp bar in its
 * entry's border colour along the bottom, across the padded width. With no such ancestor, or a
 * colour of 0, no bar is drawn.
 */
package com.qualenix.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.TextView;

public class UnderlinedTitle extends TextView {

	private final Paint paint = new Paint();

	public UnderlinedTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// The colour of the item's entry underlines the title
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		ViewParent parent = getParent();
		while (parent != null && !(parent instanceof DraggableFrameView)) {
			parent = parent.getParent();
		}

		if (parent != null) {
			int color = DraggableFrameView.getBorderColor(((DraggableFrameView) parent).entry.getColor());
			if (color != 0) {
				paint.setColor(color);
				// Adding getScrollX keeps the bar under the visible text when the view is
				// scrolled.
				int left = getScrollX() + getPaddingLeft();
				canvas.drawRect(left, getHeight() - ViewUtils.scaleDp(3), left + getWidth() - getPaddingLeft() - getPaddingRight(), getHeight(), paint);
			}
		}
	}
}
