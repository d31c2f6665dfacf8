package com.qualenix.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class UnderlinedTitle extends TextView {

	public UnderlinedTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
