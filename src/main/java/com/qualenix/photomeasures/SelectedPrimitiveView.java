package com.qualenix.photomeasures;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SelectedPrimitiveView extends View
{
	public Primitive primitive;

	public SelectedPrimitiveView(Context context,AttributeSet attrs)
	{
		super(context,attrs);
	}
}
