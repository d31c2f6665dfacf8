/*
 * Base for the measurement shapes. The static fields hold the current view transform and drawing
 * scales; MeasuresZoomView.applyView sets them and every instance reads them, so all primitives
 * lay out against one view at a time. Each instance has an id, a vertex (startPoint), cached shape
 * and handle paths, and paints; subclasses override the no-op gestures, hit tests, layout and
 * drawing. grabHandle picks a point and dragTo moves it, while beginDrag followed by moveTo moves
 * the whole shape; needsLayout tells updateMeasure to rebuild the paths. Saved state begins with
 * id and vertex, and subclasses add their own fields after them.
 */
package com.qualenix.photomeasures;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.qualenix.utils.ImageOrientation;
import com.qualenix.utils.LayoutDimens;
import com.qualenix.utils.Point;
import com.qualenix.utils.Rectangle;
import com.qualenix.utils.XmlElement;

public class Primitive implements Parcelable
{
	// View transform shared by every primitive while drawing
	public static float viewScale=1;
	public static Matrix viewMatrix=new Matrix();
	public static float density=1;
	/**
	 * Target pixels per model unit, used to turn touch distances into model units.
	 */
	public static float zoom=1;
	public static float measureScale=1;
	public static float extensionScale=1;
	public static float lineScale=1.7f;
	public static Point screenSize=Point.of(0,0);
	public static int alpha=255;
	public static float scale=1;
	public static float strokeScale=1;
	public static float textScale=1;
	public static float fontSize=1;
	public static Point offset=Point.of(0,0);

	// Image state set by ImageUtils
	public static float sampleScale=1;
	public static float pixelScale=1;
	public static Point canvasSize=Point.of(0,0);
	public static ImageOrientation imageOrientation=ImageOrientation.UIImageOrientationUp;
	public static ImageOrientation currentOrientation=ImageOrientation.UIImageOrientationUp;

	public static Paint handleOutlinePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	public static Paint handlePaint=new Paint(Paint.ANTI_ALIAS_FLAG);

	static
	{
		handleOutlinePaint.setStyle(Paint.Style.STROKE);
		handleOutlinePaint.setColor(Color.BLACK);
		handleOutlinePaint.setStrokeWidth(3);
		handlePaint.setStyle(Paint.Style.FILL);
		handlePaint.setColor(Color.WHITE);
	}

	public static final Parcelable.Creator<Primitive> CREATOR = new PrimitiveCreator();

	public int id;
	public boolean dirty;
	protected Point startPoint;
	protected Point axis;
	protected Path shapePath;
	protected Path handlePath;
	protected Paint edgePaint;
	protected Paint fillPaint;
	protected int fillColor;
	protected Point grabbedPoint;
	protected Point lastTouchPoint;
	protected boolean needsLayout;
	protected Boolean isCreating;

	public Primitive(int id)
	{
		init();
		this.id=id;
		// Only shapes created by the user start in creating state; init reset the flag to false
		// just before.
		isCreating=true;
	}

	public Primitive(Parcel p)
	{
		init();
		// readFromParcel is virtual, so a subclass override runs here, before the subclass's own
		// field initializers.
		readFromParcel(p);
	}

	public Primitive(XmlElement e)
	{
		init();
		id=e.getInt("ID");
		startPoint.set(e.getFloat("P0.x"),e.getFloat("P0.y"));
	}

	private void init()
	{
		startPoint=Point.of(0,0);
		axis=Point.of(0,0);
		shapePath=new Path();
		handlePath=new Path();
		edgePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		edgePaint.setStyle(Paint.Style.STROKE);
		fillPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		fillColor=Color.WHITE;
		isCreating=false;
		needsLayout=true;
		dirty=true;
	}

	public static float getFontSize()
	{ return fontSize; }

	public static void updateFontSize(float size)
	{ fontSize=size; }

	public void setStartPoint(Point p)
	{
		startPoint=new Point(p);
		needsLayout=true;
	}

	public void dragEndPoint(Point p)
	{ }

	public void dragTo(Point p)
	{
		// Without a grabbed handle, only a relayout is requested.
		if(grabbedPoint!=null)
			grabbedPoint.setTo(p);
		needsLayout=true;
	}

	public void moveTo(Point p)
	{ }

	public void beginDrag(Point p)
	{ lastTouchPoint=p; }

	public Boolean grabHandle(Point p)
	{ return false; }

	public Boolean hitTest(Point p)
	{ return false; }

	/**
	 * The default distance is to the vertex alone; shapes with arms override it.
	 */
	public float distanceTo(Point p)
	{ return Point.distance(p,startPoint); }

	public Boolean isInsideMeasure(Point p)
	{ return false; }

	public void openEditor(Editor e)
	{ }

	public void updateBounds()
	{ }

	public Boolean hasLength()
	{ return false; }

	public float getLength()
	{ return 0; }

	protected void updateMeasure()
	{ }

	public void draw(int curColor,int edgeColor,Boolean isSelected,Canvas c)
	{ }

	protected Point labelPosition(Point anchor,Point textSize)
	{ return new Point(anchor); }

	//A model point in target pixels
	protected static Point toTarget(Point p)
	{
		// Scales model units to bitmap pixels, then maps them through the view matrix to target
		// pixels, the reverse of MeasuresZoomView.toModel.
		Point t=new Point(p);
		t.scale(viewScale,viewScale);
		t.transform(viewMatrix);
		return t;
	}

	//The label box, at least a finger wide, as Line tests it
	protected Boolean labelContains(Measure m,Point p)
	{
		// Each side of the box is at least two touch sizes, so small labels stay easy to hit; the
		// box is centred on the label in target pixels, and p is converted into the same space.
		float w=Math.max(m.textSize.x,LayoutDimens.touchSize*2);
		float h=Math.max(m.textSize.y,LayoutDimens.touchSize*2);
		return Rectangle.of(m.center.x-w/2,m.center.y-h/2,w,h).contains(toTarget(p));
	}

	//Angles and notes edit their label as a single text
	protected void openLabelEditor(Editor e,Measure m)
	{
		// Every label passed here opens the free-text angle editor; its result comes back with
		// request code 1500 in the same "PrimBundle" and "PK" shape.
		Intent labelEditor=new Intent(e,EditAngle.class);

		Bundle b=new Bundle();
		b.putParcelable("PK",m);
		labelEditor.putExtra("PrimBundle",b);

		e.startForResult(labelEditor,1500);
	}

	@Override
	public void writeToParcel(Parcel p,int flags)
	{
		// Write order (id, then x, then y) must match readFromParcel, and subclass data follows
		// it.
		p.writeInt(id);
		p.writeFloat(startPoint.x);	p.writeFloat(startPoint.y);
	}

	public void readFromParcel(Parcel p)
	{
		id=p.readInt();
		startPoint=Point.of(p.readFloat(),p.readFloat());
	}

	public void saveToXml(XmlElement e)
	{
		e.putInt(id,"ID");
		e.putFloat(startPoint.x,"P0.x");	e.putFloat(startPoint.y,"P0.y");
	}

	@Override
	public int describeContents()
	{ return 0; }
}
