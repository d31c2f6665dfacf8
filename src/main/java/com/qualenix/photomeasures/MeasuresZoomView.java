/*
 * Shows the photo with its primitives. updateMatrix builds imageMatrix: centre the bitmap, rotate
 * it by the image orientation, scale it by fit times user zoom, then move it by a clamped pan.
 * applyView copies this transform and the scales derived from it into Primitive's static fields,
 * which every primitive uses for layout and hit tests, so it runs before drawing and before each
 * touch. One-finger touches reach the manager in model coordinates, two fingers pan and zoom, and
 * a held zoom button repeats through a runnable posted to a Handler.
 */
package com.qualenix.photomeasures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qualenix.utils.ImageInfo;
import com.qualenix.utils.ImageOrientation;
import com.qualenix.utils.Point;
import com.qualenix.utils.ViewUtils;

import java.util.ArrayList;

//Shows the photo and its primitives, pans and zooms, and hands touches to the manager in model coordinates
public class MeasuresZoomView extends View
{
	static float zoomSpeed=1.5f;
	static long frameDelay=20;
	/**
	 * Upper bound for userZoom in zoomAt; the lower bound is 1, the fitted view.
	 */
	static float maxZoom=8;

	public ImageInfo imageInfo;
	public ArrayList<Primitive> primitives;
	PrimitivesManager manager;
	long lastFrameTime;
	int zoomDirection;
	Handler handler;
	Runnable zoomRunnable=new ZoomAnimationRunnable(this);

	private Bitmap background;
	private Paint bitmapPaint=new Paint(Paint.FILTER_BITMAP_FLAG);
	private Matrix imageMatrix=new Matrix();	//Bitmap to view
	private float fitScale=1;
	private float userZoom=1;
	private float panX,panY;
	/**
	 * Zero means on screen, in which case applyView uses the display density.
	 */
	private float outputDensity;		//Set when drawing off screen
	private boolean pinching;
	private float pinchSpan,pinchX,pinchY;

	public MeasuresZoomView(Context context)
	{
		super(context);
	}

	public MeasuresZoomView(Context context,AttributeSet attrs)
	{
		super(context,attrs);
	}

	public void setBackground(Bitmap b)
	{
		background=b;
		updateMatrix();
	}

	//Off screen: sizes come from layout(), lines and text follow the output size
	public void prepareDrawing()
	{
		// A 960 by 720 output gives a density of 2, so lines and text keep the same share of the
		// image at any output size.
		outputDensity=Math.max(getWidth(),getHeight())/480f;
		updateMatrix();
		applyView();
		// updateBounds lets each primitive re-measure at the new density; Angle refreshes its
		// label box there.
		for(Primitive p:primitives)
			p.updateBounds();
	}

	//Target pixels per model unit
	public float getScale()
	{
		return modelScale()*fitScale*userZoom;
	}

	private float modelScale()
	{
		if(background==null||Primitive.canvasSize.x<1)
			return 1;
		// Bitmap pixels per model unit: a bitmap 2000 wide over a model canvas 1000 wide gives 2.
		return background.getWidth()/Primitive.canvasSize.x;
	}

	private int rotation()
	{
		if(imageInfo==null)
			return 0;
		if(imageInfo.orientation==ImageOrientation.UIImageOrientationLeft)
			return 270;
		if(imageInfo.orientation==ImageOrientation.UIImageOrientationRight)
			return 90;
		if(imageInfo.orientation==ImageOrientation.UIImageOrientationDown)
			return 180;
		return 0;
	}

	private void updateMatrix()
	{
		int w=getWidth(),h=getHeight();
		if(background==null||w==0||h==0) return;

		float bw=background.getWidth(),bh=background.getHeight();
		// A quarter turn swaps width and height before fitting; a 4000 by 3000 bitmap turned 90
		// degrees in a 1080 by 1920 view fits at min(0.36, 0.48) = 0.36.
		boolean turned=rotation()%180!=0;
		float rw=turned?bh:bw,rh=turned?bw:bh;
		fitScale=Math.min(w/rw,h/rh);

		float s=fitScale*userZoom;		//Keep the photo over the view
		// Pan may move the image by at most half of its overhang on each axis; when the image is
		// smaller than the view, the limit is 0 and the image stays centred.
		float maxX=Math.max(0,(rw*s-w)/2),maxY=Math.max(0,(rh*s-h)/2);
		panX=Math.max(-maxX,Math.min(maxX,panX));
		panY=Math.max(-maxY,Math.min(maxY,panY));

		imageMatrix.reset();
		// Order matters: the bitmap centre goes to the origin so the rotation and scaling turn
		// about it, and then it moves to the view centre plus pan.
		imageMatrix.postTranslate(-bw/2,-bh/2);
		imageMatrix.postRotate(rotation());
		imageMatrix.postScale(s,s);
		imageMatrix.postTranslate(w/2f+panX,h/2f+panY);
	}

	//Sets the transform every primitive draws and hit-tests with
	void applyView()
	{
		Primitive.viewScale=modelScale();
		Primitive.viewMatrix.set(imageMatrix);
		Primitive.zoom=Primitive.measureScale=getScale();
		Primitive.density=outputDensity>0?outputDensity:ViewUtils.density;
		// Converts density pixels into model units, for sizes that should look constant on screen
		// at any zoom.
		Primitive.extensionScale=Primitive.density/Primitive.measureScale;

		Point c=toModel(getWidth()/2f,getHeight()/2f);
		Primitive.screenSize.set(c.x*2,c.y*2);
	}

	Point toModel(float x,float y)
	{
		// Inverts toTarget: the inverse matrix gives bitmap pixels, and dividing by modelScale
		// gives model units.
		Matrix inverse=new Matrix();
		imageMatrix.invert(inverse);
		Point p=Point.of(x,y);
		p.transform(inverse);
		float s=modelScale();
		p.divide(s,s);
		return p;
	}

	//Zooms by a factor, keeping the view point (fx,fy) in place
	void zoomAt(float factor,float fx,float fy)
	{
		// For the point at fx to stay put, its offset from the image centre grows by z/userZoom;
		// at zoom 1 to 2 with the view centre at 500, no pan and fx=700, panX becomes -200 and the
		// point stays at 700, unless updateMatrix then clamps the pan.
		float z=Math.max(1,Math.min(maxZoom,userZoom*factor));
		float cx=getWidth()/2f+panX,cy=getHeight()/2f+panY;
		panX=fx-getWidth()/2f-(fx-cx)*z/userZoom;
		panY=fy-getHeight()/2f-(fy-cy)*z/userZoom;
		userZoom=z;
		changeView();
	}

	private void changeView()
	{
		updateMatrix();
		applyView();
		// The manager redraws when one is attached; otherwise the view only invalidates itself.
		if(manager!=null)
			manager.redraw();
		else
			invalidate();
	}

	void applyZoom(int direction,float amount)
	{
		// direction 1 with amount 0.05 gives a factor of 1.05 about the view centre.
		zoomAt(1+direction*amount,getWidth()/2f,getHeight()/2f);
	}

	void startZoom(int direction)
	{
		if(handler==null)
			handler=new Handler();
		zoomDirection=direction;
		lastFrameTime=System.currentTimeMillis();
		// Removing any pending run first keeps repeated presses from running two zoom loops.
		handler.removeCallbacks(zoomRunnable);
		handler.post(zoomRunnable);
	}

	void stopZoom()
	{
		if(handler!=null)
			handler.removeCallbacks(zoomRunnable);
	}

	//Fill colour of a primitive: lines, angles and notes have their own
	static int colorFor(Primitive p)
	{
		int index=AppSettings.getTextColor();
		if(p instanceof Line)
			index=AppSettings.getLineColor();
		else if(p instanceof Angle)
			index=AppSettings.getArrowColor();
		return ViewUtils.getPaletteColor(index);
	}

	//Outline that stands out around a colour
	static int edgeColorFor(int color)
	{
		// Weighted brightness with weights 3, 6 and 1 out of a maximum of 2550; colours above 1400
		// get a black outline, darker ones a white outline.
		return Color.red(color)*3+Color.green(color)*6+Color.blue(color)>1400?Color.BLACK:Color.WHITE;
	}

	@Override
	protected void onSizeChanged(int w,int h,int oldw,int oldh)
	{
		super.onSizeChanged(w,h,oldw,oldh);
		changeView();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if(background==null) return;
		applyView();

		canvas.drawBitmap(background,imageMatrix,bitmapPaint);
		if(primitives==null) return;
		for(Primitive p:primitives)
		{
			// Layout is forced every frame because the view transform may have changed since the
			// last one.
			p.needsLayout=true;
			p.updateMeasure();
			int color=colorFor(p);
			// isSelected is false here, so this view draws no handles.
			p.draw(color,edgeColorFor(color),false,canvas);
		}
	}

	//One finger draws and edits, two fingers pan and zoom
	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		if(manager==null) return false;
		applyView();

		boolean editable=manager.enabled;
		switch(e.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				pinching=false;
				if(editable)
					manager.onTouchDown(toModel(e.getX(),e.getY()));
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				if(!pinching && editable && 0==manager.mode)
					manager.onBackPressed();		//Drops what the first finger started
				pinching=true;
				// A zero span makes the next move only record a new baseline, so a change in
				// finger count causes no jump.
				pinchSpan=0;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				pinchSpan=0;
				break;
			case MotionEvent.ACTION_MOVE:
				if(pinching)
					pinch(e);
				else if(editable)
					manager.onTouchMove(toModel(e.getX(),e.getY()));
				break;
			case MotionEvent.ACTION_UP:
				// A lift that ends a pinch is not passed to the manager as a tap or drag end.
				if(!pinching && editable)
					manager.onTouchUp(toModel(e.getX(),e.getY()));
				pinching=false;
				break;
		}
		return true;
	}

	private void pinch(MotionEvent e)
	{
		if(e.getPointerCount()<2) return;

		float x=(e.getX(0)+e.getX(1))/2,y=(e.getY(0)+e.getY(1))/2;
		float span=(float)Math.hypot(e.getX(0)-e.getX(1),e.getY(0)-e.getY(1));
		// The pan follows the movement of the two-finger midpoint, then the zoom pivots on that
		// midpoint; the floor of 1 on the stored span avoids dividing by zero.
		if(pinchSpan>0)
		{
			panX+=x-pinchX;
			panY+=y-pinchY;
			zoomAt(span/pinchSpan,x,y);
		}
		pinchSpan=Math.max(span,1);
		pinchX=x;
		pinchY=y;
	}
}
