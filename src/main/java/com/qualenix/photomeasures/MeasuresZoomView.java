package com.qualenix.photomeasures;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.qualenix.utils.ImageInfo;

import java.util.ArrayList;

public class MeasuresZoomView extends View
{
	static float zoomSpeed=1.5f;
	static long frameDelay=20;

	public ImageInfo imageInfo;
	public ArrayList<Primitive> primitives;
	long lastFrameTime;
	int zoomDirection;
	Handler handler;
	Runnable zoomRunnable=new ZoomAnimationRunnable(this);

	public MeasuresZoomView(Context context)
	{
		super(context);
	}

	public MeasuresZoomView(Context context,AttributeSet attrs)
	{
		super(context,attrs);
	}

	public void setBackground(Bitmap b)
	{ }

	public void prepareDrawing()
	{ }

	public float getScale()
	{ return 1; }

	void applyZoom(int direction,float amount)
	{ }
}
