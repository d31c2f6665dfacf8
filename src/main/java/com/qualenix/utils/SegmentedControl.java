/*
 * A RadioGroup with only the constructor used for layout inflation; it adds no behaviour of its
 * own.
 */
package com.qualenix.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class SegmentedControl extends RadioGroup {

	public SegmentedControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
