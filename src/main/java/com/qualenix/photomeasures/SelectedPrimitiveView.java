package com.qualenix.photomeasures;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

//The selected primitive with its handles, above the zoom view and with its transform
public class SelectedPrimitiveView extends View
{
	public Primitive primitive;

	public SelectedPrimitiveView(Context context,AttributeSet attrs)
	{
		super(context,attrs);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		Primitive p=primitive;
		if(p==null) return;

		p.needsLayout=true;
		p.updateMeasure();
		int color=MeasuresZoomView.colorFor(p);
		p.draw(color,MeasuresZoomView.edgeColorFor(color),true,canvas);
	}
}
