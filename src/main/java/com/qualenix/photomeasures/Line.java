/*
 * Models a measurement line between a start point and an end point, with an optional Measure
 * label, and builds the screen geometry used to draw and hit-test it. Edits such as dragEndPoint
 * and moveTo only move points and set needsLayout. updateMeasure then runs one layout, chosen by
 * measureMode, which clears the paths and places the label. The layout fills shapePath with filled
 * or outlined end shapes, dimensionPath with dashed or extension strokes and handlePath with
 * handle circles, all in screen coordinates, and draw paints these paths. updateBounds separately
 * builds an oriented hit rectangle in model coordinates for hitTest, and the state is saved and
 * restored through a Parcel and through XML.
 */
package com.qualenix.photomeasures;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.qualenix.utils.ErrorLogger;
import com.qualenix.utils.GeometryUtils;
import com.qualenix.utils.LayoutDimens;
import com.qualenix.utils.Point;
import com.qualenix.utils.Rectangle;
import com.qualenix.utils.ViewUtils;
import com.qualenix.utils.XmlElement;

/**
 * Several members used here are not declared in this class: startPoint, axis, shapePath,
 * handlePath, viewMatrix, viewScale, density, the paints and the scale factors. The inherited axis
 * point is scratch space that layout, the drawing helpers, updateBounds and hitTest each
 * overwrite, so its value only holds until the next of these calls.
 */
public class Line extends Primitive
{
	/**
	 * Model-space position of the second end. Every layout and drawing helper copies it,
	 * multiplies the copy by viewScale and then applies viewMatrix to get screen pixels, so the
	 * field itself is never modified by drawing.
	 */
	protected Point endPoint;
	protected Measure measure;
	/**
	 * Selects the end-drawing routine in drawEnds and drawByLineType: values 1 to 6 have their own
	 * routines and any other value uses the default arrows. It also sets the dash inset through
	 * gapFactor, and values 4 and 5 tie the measure to placement 2.
	 */
	protected int lineType;
	/**
	 * 0 builds one solid outline that is filled and stroked. Any other value builds only outlined
	 * heads or caps and puts the shaft into dimensionPath as a dashed stroke, with 2 and 3
	 * choosing the dash patterns in applyDashEffect.
	 */
	protected int arrowStyle;
	/**
	 * 0 and 4 route to layoutDimension, 1 to 3 route to layoutMeasuredDimension, and any other
	 * value makes updateMeasure do no layout at all. Inside layoutMeasuredDimension, 1 puts the
	 * label on the line when it fits, 3 puts it above, and every other case puts it below.
	 */
	protected int measureMode;
	/**
	 * Boxed Boolean that is auto-unboxed wherever it is tested. It negates measureOffset in both
	 * layouts; in layoutMeasuredDimension it also turns the label by a half turn and moves it to
	 * the other side of the line.
	 */
	protected Boolean measureFlipped;
	/**
	 * Shift of the label along the line, applied as the screen vector times offset/2. For example,
	 * 0.5 moves the label a quarter of the line's length toward the end point, and -0.5 moves it
	 * the same distance toward the start.
	 */
	protected float measureOffset;
	/**
	 * Corner of the oriented hit rectangle, in model coordinates. updateBounds sets it and hitTest
	 * reads it. It is written to and read from XML but not to the Parcel.
	 */
	protected Point boundsOrigin;
	protected Point boundsFirstAxis;	//Bounding box vectors
	protected Point boundsSecondAxis;
	/**
	 * Output buffers that measure.computeExtension fills in layoutDimension. They are reused on
	 * every layout, so layout does not allocate new points for them.
	 */
	private Point extensionStart=Point.of(0,0);
	private Point extensionEnd=Point.of(0,0);
	/**
	 * Holds open strokes, meaning dashed shafts and extension segments. They are kept apart from
	 * shapePath because they are painted with the two stroke paints below, never filled.
	 */
	private Path dimensionPath=new Path();
	/**
	 * draw paints this paint first at 7*mw_2 and then dimensionPaint at 6*mw_2 on the same path,
	 * which leaves an edge-colored border of 0.5*mw_2 on each side of the dashes.
	 */
	private Paint dimensionEdgePaint=new Paint();
	private Paint dimensionPaint=new Paint();

	/**
	 * Creates a line during interactive drawing. The line style and measure mode come from the
	 * last choices stored in AppSettings, and the end point starts at 0,0 until it is dragged.
	 */
	public Line(int color)
	{
		super(color);

		endPoint=Point.of(0,0);
		measure=new Measure();
		lineType=AppSettings.getLastTool();
		arrowStyle=0;
		measureMode=AppSettings.getMeasureMode();
		measureFlipped=false;
		measureOffset=0;
		if(5== lineType || 4== lineType)
			measure.placement=2;	//Line styles 4 and 5 start with automatic measure placement

		initPaints();
	}

	/**
	 * Android's Parcelable mechanism looks up this public static field by name to rebuild Line
	 * objects from a Parcel.
	 */
	public static final Parcelable.Creator<Line> CREATOR = new LineCreator();

	/**
	 * Restores from a Parcel. The paints are set up here because none of the paint settings are
	 * stored in the parcel data.
	 */
	public Line(Parcel p)
	{
		super(p);
		initPaints();
	}

	/**
	 * Reads the keys written by saveToXml, so a key renamed in either method must be renamed in
	 * the other. When the Measure child is absent, a fresh Measure is created, so measure is
	 * non-null once this constructor finishes.
	 */
	public Line(XmlElement e)
	{
		super(e);

		endPoint=Point.of(e.getFloat("P1.x"),e.getFloat("P1.y"));

		boundsOrigin=Point.of(e.getFloat("BBO.x"),e.getFloat("BBO.y"));
		boundsFirstAxis=Point.of(e.getFloat("BBv0.x"),e.getFloat("BBv0.y"));
		boundsSecondAxis=Point.of(e.getFloat("BBv1.x"),e.getFloat("BBv1.y"));

		lineType=e.getInt("LT");		//Type and measure style
		arrowStyle=e.getInt("AS");
		measureMode=e.getInt("MP");

		measureFlipped=e.getBoolean("MPI");
		measureOffset=e.getFloat("MPO");

		measure=(Measure)e.getChild("Measure");
		if(measure==null)
			measure=new Measure();

		initPaints();
    }

	/**
	 * Transforms copies of both ends with viewMatrix only, without viewScale. It toggles the flag
	 * when the start point lies to the right of the end point on screen, so a line drawn right to
	 * left starts out flipped. updateBounds calls it only while isCreating is set.
	 */
	protected void flipIfReversed()
	{
		Point p0=new Point(startPoint);
		Point p1=new Point(endPoint);

		p0.transform(viewMatrix);
		p1.transform(viewMatrix);

		if(p0.x>p1.x)
			toggleFlip();
	}

	/**
	 * Only inverts the flag. Setting needsLayout is left to the caller, so the new side does not
	 * show until the next layout.
	 */
	public void toggleFlip()
	{
		measureFlipped=!measureFlipped;
	}

	/**
	 * The drawing helpers only append to paths, so without this reset every layout would stack new
	 * geometry on top of the old. The label path is cleared only when a measure exists.
	 */
	protected void resetPaths()
	{
		shapePath.reset();
		handlePath.reset();
		dimensionPath.reset();
		if(measure!=null)
			measure.labelPath.reset();
	}

	/**
	 * Lays out the line for measure modes 0 and 4. When the label fits and its placement is 1, the
	 * line is broken around the label at its middle; otherwise the label is pushed off to the side
	 * of the line, away from the screen center, and the line is drawn unbroken.
	 */
	protected void layoutDimension()
	{
		Point p0=new Point(startPoint);
		Point p1=new Point(endPoint);

		// Scaling must come before viewMatrix, as in every other helper, so that the screen points
		// here match those built by the drawing routines.
		p0.scale(viewScale,viewScale);
		p1.scale(viewScale,viewScale);

		p0.transform(viewMatrix);
		p1.transform(viewMatrix);

		axis.set(p1.x-p0.x,p1.y-p0.y);

		float len=axis.length();
		// A line with no screen length returns before resetPaths, which leaves the paths from the
		// previous layout in place.
		if(len<0.0001f) return;
		axis.divide(len,len);	//Unit vector, gives the axis

		// Example: with lineScale 1 and extensionScale 1 this is (1+0)*84 = 84 pixels. With
		// lineScale 0.5 the max term adds 0.2*0.35, giving 0.57*84 = 47.88, so thin lines keep a
		// longer extension than a straight proportion would give.
		float extensionLength=(lineScale+Math.max(0,.7f-lineScale)*.35f)*84*extensionScale;				//Length of the extension line in display pixels

		Point mid=Point.of((p0.x+p1.x)/2,(p0.y+p1.y)/2);

		resetPaths();

		// This stays 0,0 when there is no measure or no text size yet, which makes the room test
		// below fail and sends the layout to the off-line branch.
		Point textSize=Point.of(0,0);	//Size of the label text if we have a Measure object
		if(measure!=null && measure.textSize!=null)
			textSize.set(measure.textSize.x,measure.textSize.y);

		// Text size divided by measureScale. It is compared against the line's model-space extents
		// in the room test below.
		Point textRadii=new Point(textSize);
		textRadii.divide(measureScale,measureScale);

		// Absolute x and y extents of the line in model units, start minus end. They are used only
		// to decide whether the label fits.
		Point offsetVector=Point.of(startPoint.x-endPoint.x,startPoint.y-endPoint.y);
		float xOffset=Math.abs(offsetVector.x);
		float yOffset=Math.abs(offsetVector.y);
		float mOffset=measureOffset;
		if(measureFlipped)
			mOffset=-mOffset;
		// placeMeasureOnLine is the offset in model extents and is used only in the fit test.
		// lineOffset is the same fraction applied to the screen vector, and it actually moves the
		// label and the gap.
		Point placeMeasureOnLine=Point.of(xOffset*mOffset/2,yOffset*mOffset/2);
		Point lineOffset=Point.of((p1.x-p0.x)*mOffset/2,(p1.y-p0.y)*mOffset/2);

		// The label goes on the line when it has a size, and when either the x or the y extent
		// minus the extension length still covers the text radius plus twice the offset shift, and
		// when placement is 1 or there is no measure. Example: |dx| 300, extension 84, text width
		// 60, offset 0 gives 216 >= 60, so the label goes on the line.
		if((!(textSize.x<.5f)||!(textSize.y<.5f)) &&
				(!(xOffset-extensionLength<textRadii.x+Math.abs(placeMeasureOnLine.x)*2) ||
				!(yOffset-extensionLength<textRadii.y+Math.abs(placeMeasureOnLine.y)*2)) &&
				(measure==null||1== measure.placement))
		{	//Enough room: place the measure on the line

			// labelPosition gives the base center. The label center and both ends of the gap then
			// move together by lineOffset, so the break in the line stays around the label.
			Point measureCenter=labelPosition(mid,textSize);		//initial placement for measure box
			if(measure!=null)
			{
				Point ncent2=Point.of(measureCenter.x+lineOffset.x,measureCenter.y+lineOffset.y);
				measure.setCenter(ncent2);	//Must be done before drawing the line

				//Place the indicator on the line
				measure.computeExtension(p0,p1,mid,extensionStart,extensionEnd);
				// The two extension points act as the gap ends passed to the arrow routine, which
				// draws the shafts only up to them.
				drawByLineType(Point.of(extensionStart.x+lineOffset.x,extensionStart.y+lineOffset.y),Point.of(extensionEnd.x+lineOffset.x,extensionEnd.y+lineOffset.y));
			}

			// Returns straight after the handles so the off-line placement and the unbroken
			// drawEnds below do not also run.
			addEndCircles();

			return;
		}

		//Off-line vector, with scaling
		float fontSize=Primitive.getFontSize();
		// Example: density 2, lineScale 1 and font size 10 give 2*30*0.75*1 = 45 pixels. A font
		// size of 90 doubles the last factor, giving 90, so larger text sits further from the
		// line.
		float arrowKickOut=density*30*(lineScale*.25f+.5f)*((fontSize-10)/80+1);
		// (axis.y, -axis.x) is the screen-space unit perpendicular to the line, scaled to the
		// kick-out distance.
		Point offpoint=Point.of(axis.y*arrowKickOut,-axis.x*arrowKickOut);

		//Sign fixup: point away from the center of the screen
		Point midToVector=Point.of(screenSize.x/2,screenSize.y/2);
		// The screen center goes through the same scale and matrix as the ends. After mid is
		// subtracted, a positive dot product means offpoint points toward the center, so its
		// direction is reversed.
		midToVector.scale(viewScale,viewScale);
		midToVector.transform(viewMatrix);
		midToVector.subtract(mid);
		if(Point.dot(midToVector,offpoint)>0)
			offpoint.set(-offpoint.x,-offpoint.y);

		// Multiplies only the y part of the offset, so the label moves further vertically than
		// horizontally. A stacked measure with stacking enabled uses the larger factor.
		float vertShift=1.5f;
		if(measure!=null && measure.isStacked && measure.stackingEnabled)
			vertShift=2.6999998f;		//Bump the measure further out

		if(measure!=null)
		{
			Point ncent=Point.of(mid.x+offpoint.x+lineOffset.x,mid.y+vertShift*offpoint.y+lineOffset.y);
			// A non-negative x offset means the label sits to the right of the line, so it is
			// anchored with placeRight; otherwise it is anchored with placeLeft.
			if(offpoint.x>=0)
			{
				Point ncent2=labelPosition(ncent,textSize);
				measure.placeRight(ncent2);
			}
			else
			{
				Point ncent2=labelPosition(ncent,textSize);
				measure.placeLeft(ncent2);
			}
		}
		// The label is off the line here, so the ends are drawn with an unbroken line.
		drawEnds();
		addEndCircles();
	}

	/**
	 * Lays out the line for measure modes 1 to 3, with the label turned to follow the line's
	 * angle. Mode 1 puts the label in a gap in the line when there is room; otherwise the label
	 * sits at a fixed perpendicular distance above or below the line's middle.
	 */
	protected void layoutMeasuredDimension()
	{
		Point p0=new Point(startPoint);
		Point p1=new Point(endPoint);

		p0.scale(viewScale,viewScale);
		p1.scale(viewScale,viewScale);

		p0.transform(viewMatrix);
		p1.transform(viewMatrix);

		// len is the model-space length and is used in the fit test. l is the screen length and is
		// used to normalize axis.
		float len=Point.of(endPoint.x-startPoint.x,endPoint.y-startPoint.y).length();
		axis.set(p1.x-p0.x,p1.y-p0.y);

		float l=axis.length();
		if(l<0.0001f) return;

		axis.divide(l,l);		//Unit vector, gives the axis

		Point norm=Point.of(axis.y,-axis.x);

		// Used only in the label's perpendicular distance ym below.
		float arrowLength=lineScale*16*density;
		// The 0.3 floor keeps short extensions usable on thin lines: lineScale 0.2 still gives
		// 0.3*84 = 25.2 pixels times extensionScale.
		float extensionLength=Math.max(lineScale,0.3f)*84*extensionScale;				//Length of the extension line in display pixels

		Point mid=Point.of((p0.x+p1.x)/2,(p0.y+p1.y)/2);

		resetPaths();

		// Without a measure or a text size this path draws only the ends and returns before
		// addEndCircles, so no handle circles are added.
		if(measure==null||measure.textSize==null)
		{ drawEnds(); return; }	//We still need to draw ends even if no measure

		// A stacked measure with stacking enabled is put on the line whenever placement is 1,
		// whether it fits or not.
		boolean forceLeft=measure.isStacked && measure.stackingEnabled;
		boolean onLine=false;
		// Label width plus 20*density of padding. This is the width of the gap cut into the line.
		float desiredWidth=measure.textSize.x+density*20;

		// Fit test example: len 400, extensionLength 84, text width 100, density 2, measureScale 1
		// and offset 0 give 140 + 0 < 316, so onLine is true when placement is 1.
		float desiredToLen=desiredWidth/measureScale;

		// The label turns with the line, so flipping adds a half turn to keep it readable from the
		// other side.
		float angle=(float)Math.atan2(axis.y, axis.x);

		//Put the measure on the line only if it fits, or if it is forced
		if(1==measure.placement && (desiredToLen+Math.abs(measureOffset*len)<len-extensionLength||forceLeft))
			onLine=true;

		float myMeasureOffset=measureOffset;
		float orient=1;

		// Flipping sets orient to -1, which moves the perpendicular placement to the other side,
		// and negates the offset, which mirrors the shift along the line.
		if(measureFlipped)
		{
			angle+=(float)Math.PI;
			orient=-1;
			myMeasureOffset=-myMeasureOffset;	//Negate so the measure moves to the opposite side
		}

		//distance from the line to place the measure
		float textHeight=measure.textSize.y;
		// Perpendicular distance of the label center from the line. Example: text height 30 and
		// arrowLength 32 give 15 + 32 + 3 = 50 pixels.
		float ym=(textHeight/2+arrowLength+textHeight/10)*orient;

		// The same offset/2 shift of the screen vector that layoutDimension uses, applied to the
		// label and to the gap.
		Point measureOnLine=Point.of((p1.x-p0.x)*myMeasureOffset/2,(p1.y-p0.y)*myMeasureOffset/2);

		// Mode 1 that does not fit falls through to the last branch, so its label is drawn below
		// the line instead.
		if(1==measureMode && onLine)
		{	//Measure on the line
			// The gap ends are half the padded width before and after the shifted midpoint,
			// measured along the axis.
			Point pc1=Point.of(mid.x-axis.x*desiredWidth/2+measureOnLine.x,mid.y-axis.y*desiredWidth/2+measureOnLine.y);
			Point pc2=Point.of(mid.x+axis.x*desiredWidth/2+measureOnLine.x,mid.y+axis.y*desiredWidth/2+measureOnLine.y);

			measure.placeRotated(Point.of(mid.x+measureOnLine.x,mid.y+measureOnLine.y),angle);

			// A stacked label keeps the line unbroken even though it sits on the line.
			if(measure.isStacked && measure.stackingEnabled)
				drawEnds();
			else
				drawByLineType(pc1,pc2);
		}
		else
		if(3==measureMode)	//Above measure
		{
			// Above is the midpoint minus norm times ym. Because ym carries the flip sign,
			// flipping swaps above and below.
			Point pc1=Point.of(mid.x-norm.x*ym+measureOnLine.x,mid.y-norm.y*ym+measureOnLine.y);
			measure.placeRotated(pc1,angle);

			drawEnds();
		}
		else
		{	//Below measure
			// Used for mode 2, for mode 1 when the label does not fit, and for any mode other than
			// 3.
			Point pc2=Point.of(mid.x+norm.x*ym+measureOnLine.x,mid.y+norm.y*ym+measureOnLine.y);
			measure.placeRotated(pc2,angle);

			drawEnds();
		}

		addEndCircles();
	}

	/**
	 * Multiplies the arrow depth to give the inset of the dashed shaft from each end. Type 3 uses
	 * 1.3, types 1 and 2 use 0.5, and any other type uses 1.5. Example: default type with mw_2 2
	 * gives an inset of 56*1.5 = 84 pixels.
	 */
	private float gapFactor()
	{
		float gapF=1.5f;

		switch(lineType)
		{
			case 3:
				gapF=1.3f;
				break;
			case 1:
			case 2:
				gapF=.5f;
				break;
		}

		return gapF;
	}

	/**
	 * Sets only style, caps, antialiasing and dithering. draw sets colors, stroke widths and alpha
	 * on every frame, while the fill color set here comes from fillColor.
	 */
	private void initPaints()
	{
		edgePaint.setStyle(Paint.Style.STROKE);
		edgePaint.setStrokeWidth(.4f);
		edgePaint.setAntiAlias(true);
		edgePaint.setDither(false);

		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(fillColor);
		fillPaint.setAntiAlias(true);
		fillPaint.setDither(false);

		dimensionEdgePaint.setStyle(Paint.Style.STROKE);
		dimensionEdgePaint.setStrokeCap(Paint.Cap.ROUND);
		dimensionEdgePaint.setAntiAlias(true);
		dimensionEdgePaint.setDither(false);

		dimensionPaint.setStyle(Paint.Style.STROKE);
		dimensionPaint.setStrokeCap(Paint.Cap.ROUND);
		dimensionPaint.setAntiAlias(true);
		dimensionPaint.setDither(false);
	}

	/**
	 * Hit test against the label box, which counts only when the label is drawn as a separate box.
	 * It returns false for placement 2, for a missing measure and before the measure has a size or
	 * center.
	 */
	@Override
	public Boolean isInsideMeasure(Point p)
	{
		if(measure==null||2==measure.placement)
			return false;

		Point msize=measure.textSize;
		Point mp=measure.center;
		if(msize==null||mp==null)
			return false;

		// The box is at least twice the touch size on each side. Example: touch size 48 and text
		// 150x30 give a 150x96 box centered on the label.
		float minWidth=LayoutDimens.touchSize*2,minHeight=minWidth;
		if(msize.x>minWidth)
			minWidth=msize.x;
		if(msize.y>minHeight)
			minHeight=msize.y;

		Point mp2=Point.of(mp.x-minWidth/2,mp.y-minHeight/2);

		Rectangle msizeR=Rectangle.of(mp2.x,mp2.y,minWidth,minHeight);

		// The label center is set in screen pixels during layout, so the model-space point is
		// scaled and transformed the same way before the containment test.
		Point p0=new Point(p);
		p0.scale(viewScale,viewScale);
		p0.transform(viewMatrix);

		return msizeR.contains(p0);
	}

	/**
	 * Moves only the end point. The hit rectangle is not rebuilt here; that happens when
	 * updateBounds runs.
	 */
	@Override
	public void dragEndPoint(Point p)
	{
		endPoint.setTo(p);

		needsLayout=true;
	}

	/**
	 * Distance between the two ends in model units, unaffected by zoom or viewScale.
	 */
	@Override
	public float getLength()
	{
		return Point.distance(endPoint,startPoint);
	}

	/**
	 * Translates both ends by the change since lastTouchPoint and then stores mp as the new
	 * reference, so each call applies only its incremental delta. This needs lastTouchPoint to
	 * hold the previous touch position; when it is null, the swallowed exception leaves the points
	 * unmoved and only the reference is stored.
	 */
	@Override
	public void moveTo(Point mp)
	{
		try
		{
			Point delta=Point.of(mp.x-lastTouchPoint.x,mp.y-lastTouchPoint.y);	//Offset since the last touch
			needsLayout=true;

			startPoint.x+=delta.x;
			startPoint.y+=delta.y;

			endPoint.x+=delta.x;		//Move end point too.
			endPoint.y+=delta.y;
		}catch(Exception ex){}

		try
		{
			this.lastTouchPoint=mp;
		}catch(Exception ex){}
	}

	/**
	 * Clears the flag before laying out, so any later change sets it again and causes a fresh
	 * layout. Mode values outside 0 to 4 clear the flag without building any geometry.
	 */
	@Override
	protected void updateMeasure()
	{
		if (!needsLayout) return;

		needsLayout=false;

		if (0== measureMode)
			layoutDimension();
		else if (1 == measureMode || 2 == measureMode || 3 == measureMode)
			layoutMeasuredDimension();
		else
		if (4 == measureMode)
		{
			layoutDimension();
		}
	}

	/**
	 * Adds both handle circles at the screen positions of the ends, with LayoutDimens.handleRadius
	 * in pixels. draw shows them only for a selected line that is not being created.
	 */
	public void addEndCircles()
	{
		Point the0P=new Point(startPoint);
		Point the1P=new Point(endPoint);
		the0P.scale(viewScale,viewScale);
		the1P.scale(viewScale,viewScale);
		the0P.transform(viewMatrix);
		the1P.transform(viewMatrix);

		handlePath.addCircle(the0P.x,the0P.y,LayoutDimens.handleRadius,Path.Direction.CW);
		handlePath.addCircle(the1P.x,the1P.y,LayoutDimens.handleRadius,Path.Direction.CW);
	}

	/**
	 * The grab distance is converted to model units by dividing by zoom. Example: touch size 48
	 * and zoom 2 give a reach of 72/2 = 36 units. The start point is checked first, so it wins
	 * when both ends are within reach, and the grabbed point snaps to the touch position.
	 */
	@Override
	public Boolean grabHandle(Point p)
	{
		float diam=LayoutDimens.touchSize*1.5f;
		float minDist=diam/zoom;	//one grasp handle

		if(Point.distance(p,startPoint)<minDist)
		{	grabbedPoint=startPoint;	grabbedPoint.setTo(p);	return true; }

		if(Point.distance(p,endPoint)<minDist)
		{	grabbedPoint=endPoint;	grabbedPoint.setTo(p); return true; }

		grabbedPoint=null;
		return false;
	}

	/**
	 * The 0.0001 threshold treats a line whose ends nearly coincide as having no length.
	 */
	@Override
	public Boolean hasLength()
	{
		if(Point.distance(startPoint,endPoint)>.0001f)
			return true;

		return false;
	}

	/**
	 * Builds the hit rectangle around the line in model coordinates, padded by half a touch width
	 * on every side. Failures are logged and do not propagate.
	 */
	@Override
	public void updateBounds()
	{
		try
	{
		// Creation is finished here, so the orientation check runs only once, on the first call
		// after the line is created.
		if(isCreating)
		{
			flipIfReversed();
		}
		isCreating=false;

		axis.set(endPoint.x-startPoint.x,endPoint.y-startPoint.y);	//axis

	    	float len=axis.length();
	    	if(len<0.0001f) return;

	    	axis.divide(len,len);

	    	Point perp=Point.of(axis.y,-axis.x);	//Perpendicular to our axis, normalized
	    	// Touch size in screen pixels divided by zoom times density gives model units.
	    	// Example: touch size 48, zoom 2 and density 3 give 8 units of padding.
	    	float pntSize=Primitive.zoom*density;
	    	float mw_2=LayoutDimens.touchSize/ pntSize;	//Width of line to grasp in view coordinates

			// Example: line from (0,0) to (10,0) with padding 2 gives axis (1,0) and perp (0,-1).
			// The origin is (-2,-2), the first axis is (14,0) and the second axis is (0,4), so the
			// box runs from (-2,-2) to (12,2).
			boundsOrigin=Point.of(startPoint.x-(axis.x*mw_2-perp.x*mw_2),startPoint.y-(axis.y*mw_2-perp.y*mw_2));
			boundsFirstAxis=Point.of(axis.x*len+axis.x*(mw_2*2),axis.y*len+axis.y*(mw_2*2));
			boundsSecondAxis=Point.of(-perp.x*(mw_2*2),-perp.y*(mw_2*2));

			if(measure!=null)
				measure.refreshBounds();
		}
		catch(Exception ex)
		{
			ErrorLogger.logError(ex);
		}
	}

	/**
	 * Write order is: measure flag, measure, end point, line type, arrow style, mode, flip flag,
	 * offset. readFromParcel reads the fields back in this order, so the two methods must change
	 * together.
	 */
	@Override
	public void writeToParcel(Parcel p, int flags)
	{
		super.writeToParcel(p,flags);

		// The int flag lets the reader tell a missing measure apart from a present one before it
		// tries to read a nested Parcelable.
		Boolean hasMeasure=measure!=null;
		p.writeInt(hasMeasure?1:0);
		if(hasMeasure)	p.writeParcelable(measure,flags);

		p.writeFloat(endPoint.x);	p.writeFloat(endPoint.y);

		p.writeInt(lineType);
		p.writeInt(arrowStyle);
		p.writeInt(measureMode);

		p.writeInt(measureFlipped?1:0);
		p.writeFloat(measureOffset);
	}

	/**
	 * Mirrors writeToParcel field by field; any mismatch would shift every value that follows it.
	 * The bounds are not part of the parcel data.
	 */
	@Override
	public void readFromParcel(Parcel p)
	{
		super.readFromParcel(p);

		Boolean hasMeasure=p.readInt()!=0;
		if(hasMeasure)
			measure=(Measure)p.readParcelable(Measure.class.getClassLoader());
		else
			measure=null;

		endPoint=Point.of(p.readFloat(),p.readFloat());

		lineType=p.readInt();
		arrowStyle=p.readInt();
		measureMode=p.readInt();

		measureFlipped=p.readInt()!=0;
		measureOffset=p.readFloat();
	}

	/**
	 * The key names must match the XML constructor. The bounds are saved with the rest of the
	 * fields, so a loaded line can be hit-tested before updateBounds runs again.
	 */
	@Override
	public void saveToXml(XmlElement e)
	{
		super.saveToXml(e);

		e.putFloat(endPoint.x,"P1.x");	e.putFloat(endPoint.y,"P1.y");

		e.putFloat(boundsOrigin.x,"BBO.x");	e.putFloat(boundsOrigin.y,"BBO.y");
		e.putFloat(boundsFirstAxis.x,"BBv0.x");	e.putFloat(boundsFirstAxis.y,"BBv0.y");
		e.putFloat(boundsSecondAxis.x,"BBv1.x");	e.putFloat(boundsSecondAxis.y,"BBv1.y");

		e.putChild(measure,"Measure");

		e.putInt(lineType,"LT");
		e.putInt(arrowStyle,"AS");

		e.putInt(measureMode,"MP");
		e.putBoolean(measureFlipped,"MPI");
		e.putFloat(measureOffset,"MPO");
	}

	/**
	 * Returning 0 declares to the Parcelable contract that no file descriptors are carried.
	 */
	@Override
	public int describeContents()
	{ return 0; }

	/**
	 * Distance from p to the segment, in model units, computed by GeometryUtils.
	 */
	@Override
	public float distanceTo(Point p)
	{
		return GeometryUtils.distanceToSegment(p,startPoint,endPoint);
	}

	/**
	 * Passes the measure to EditMeasure inside a Bundle stored under "PrimBundle" with key "PK".
	 * The editor activity is started for a result with request code 1500, so its result returns to
	 * the Editor under that code.
	 */
	@Override
	public void openEditor(Editor e)
	{
		Intent measureEditor=new Intent(e,EditMeasure.class);

		Bundle b=new Bundle();
		b.putParcelable("PK",measure);
		measureEditor.putExtra("PrimBundle",b);

		e.startForResult(measureEditor, 1500);
	}

	//Adjust the measure placement for a new line type while the measure still has its default text
	public void updateMeasureForStyle(int nuType)
	{
		// Acts only while the label still has its default "?" text. Because the current lineType
		// is read as the old type, this must be called before lineType is changed to the new type.
		// A null measure or text ends in the catch, leaving placement unchanged.
		try{
			if(measure.text.equalsIgnoreCase("?"))
			{
				int oldType= lineType;
				// Switching to type 4 or 5 sets automatic placement 2. Switching from type 4 or 5
				// to any other type sets placement 1, and a switch between two other types leaves
				// placement as it is.
				if(5==nuType||4==nuType)
					measure.placement=2;
				else if((5== oldType || 4== oldType)&&5!=nuType&&4!=nuType)	//Switching away from styles 4 and 5
					measure.placement=1;
			}
		}
		catch(Exception ignored){}
	}

	//Keep the measure mode consistent with the measure placement
	public void syncMeasureMode()
	{
		// Placement 1 replaces mode 4 with 0 and keeps every other mode. Placement 2 forces mode
		// 4. Any other placement leaves the mode untouched.
		int placement=measure.placement;
		if(1==placement)
		{
			if(4==measureMode)
				measureMode=0;
		}
		else if(2==placement)
			measureMode=4;
	}

	/**
	 * A point is inside when its offset from the origin projects onto each box axis between 0 and
	 * that axis's squared length. Example with the box from updateBounds: (5,1) gives offset
	 * (7,3), 98 <= 196 and 12 <= 16, so it is a hit. Otherwise the label box is tried, and any
	 * exception counts as a miss.
	 */
	@Override
	public Boolean hitTest(Point p)
	{
		try
		{
			// Reuses the inherited axis as scratch, overwriting whatever the last layout stored
			// there.
			axis.set(p.x-boundsOrigin.x,p.y-boundsOrigin.y);	//Move point to box origin

			float yp=Point.dot(axis,boundsFirstAxis);
			if(0<=yp && yp<=Point.dot(boundsFirstAxis,boundsFirstAxis))
			{
				float yp2=Point.dot(axis,boundsSecondAxis);
				if(0<=yp2 && yp2<=Point.dot(boundsSecondAxis,boundsSecondAxis))
					return true;
			}

			return isInsideMeasure(p);
		}
		catch(Exception ex)
		{
			return false;
		}
	}

	/**
	 * Dash lengths grow with the line width pSize. Arrow style 2 uses 15 on and 10 off, style 3
	 * uses a dash-dot of 20, 10, 5, 10, and every other style uses 5 on and 10 off. Both stroke
	 * paints get the same pattern so the border follows the dashes.
	 */
	private void applyDashEffect(float pSize)
	{
		int style=arrowStyle;
		if(style==2)
		{
			dimensionEdgePaint.setPathEffect(new DashPathEffect(new float[]{ViewUtils.scaleDp(15)*pSize,ViewUtils.scaleDp(10)*pSize},0));
			dimensionPaint.setPathEffect(new DashPathEffect(new float[]{ViewUtils.scaleDp(15)*pSize,ViewUtils.scaleDp(10)*pSize},0));
		}
		else if(style==3)
		{
			dimensionEdgePaint.setPathEffect(new DashPathEffect(new float[]{ViewUtils.scaleDp(20)*pSize,ViewUtils.scaleDp(10)*pSize,
					ViewUtils.scaleDp(5)*pSize,ViewUtils.scaleDp(10)*pSize},0));
			dimensionPaint.setPathEffect(new DashPathEffect(new float[]{ViewUtils.scaleDp(20)*pSize,ViewUtils.scaleDp(10)*pSize,
					ViewUtils.scaleDp(5)*pSize,ViewUtils.scaleDp(10)*pSize},0));
		}
		else
		{
			dimensionEdgePaint.setPathEffect(new DashPathEffect(new float[]{ViewUtils.scaleDp(5)*pSize,ViewUtils.scaleDp(10)*pSize},0));
			dimensionPaint.setPathEffect(new DashPathEffect(new float[]{ViewUtils.scaleDp(5)*pSize,ViewUtils.scaleDp(10)*pSize},0));
		}
	}

	/**
	 * Adds one dashed segment between the screen ends, inset at each end by a0 times gapFactor
	 * times vertMove. Example: default type with vertMove 56 insets each end by 84 pixels, and
	 * vertMove 0 spans the full length.
	 */
	private void addSideLine(Point a0,float vertMove)	//Dashed line between the two ends, inset along the axis
	{
		Point p0=new Point(startPoint);
		Point p1=new Point(endPoint);

		p0.scale(viewScale,viewScale);
		p1.scale(viewScale,viewScale);

		p0.transform(viewMatrix);
		p1.transform(viewMatrix);

		float mw_2=Primitive.lineScale*density;		//Line width
		float aperStrokeGap=gapFactor();

		applyDashEffect(mw_2);

		dimensionPath.moveTo(p0.x+a0.x*aperStrokeGap*vertMove,p0.y+a0.y*aperStrokeGap*vertMove);
		dimensionPath.lineTo(p1.x-a0.x*aperStrokeGap*vertMove,p1.y-a0.y*aperStrokeGap*vertMove);
	}

	/**
	 * m and m2 are the screen gap ends on each side of the label. It adds two dashed segments, one
	 * from the inset start to m and one from the inset end to m2, leaving the label area empty.
	 */
	private void addExtensionLines(Point m,Point m2,Point a0,float vv)
	{
		Point p0=new Point(startPoint);
		Point p1=new Point(endPoint);

		p0.scale(viewScale,viewScale);
		p1.scale(viewScale,viewScale);

		p0.transform(viewMatrix);
		p1.transform(viewMatrix);

		float mw_2=Primitive.lineScale*density;
		// The return below skips all dashed strokes when m lies behind the inset start along the
		// axis. Only m is checked, which happens when the label gap reaches past the start-side
		// inset.
		float aperStrokeGap=gapFactor();

		//Skip when the measure gap reaches past the line ends
		if(Point.dot(Point.of(m.x-(p0.x+a0.x*aperStrokeGap*vv),m.y-(p0.y+a0.y*aperStrokeGap*vv)),a0)<0) return;

		applyDashEffect(mw_2);

		dimensionPath.moveTo(p0.x+a0.x*aperStrokeGap*vv,p0.y+a0.y*aperStrokeGap*vv);
		dimensionPath.lineTo(m.x,m.y);

		dimensionPath.moveTo(p1.x-a0.x*aperStrokeGap*vv,p1.y-a0.y*aperStrokeGap*vv);
		dimensionPath.lineTo(m2.x,m2.y);
	}

	/**
	 * Default arrows for any line type other than 1 to 6, drawn unbroken. Head depth is 28, barb
	 * half-spread 10 and shaft half-width 3.5, all in units of line width.
	 */
	private void drawDefaultEnds()
	{
		Point p0=new Point(startPoint);
		Point p1=new Point(endPoint);

		p0.scale(viewScale,viewScale);
		p1.scale(viewScale,viewScale);

		p0.transform(viewMatrix);
		p1.transform(viewMatrix);

		axis.set(p1.x-p0.x,p1.y-p0.y);
		float len=axis.length();
		if(len<0.0001f) return;		//Usually happens during creation
    	axis.divide(len,len);	//Unit vector, gives the axis

		float mw_2=Primitive.lineScale*density;
		float arrowDepth=28*mw_2;	//How far along the line the arrowhead reaches
		float kickOut=10*mw_2;
		Point norm=Point.of(axis.y,-axis.x);
		float halfWidth=mw_2*3.5f;

		// Example: with mw_2 2 the head depth is 56, so any screen line shorter than 113 pixels
		// gets its heads drawn outside the ends, tips on the ends and pointing inward, with no
		// shaft.
		if(len<2*arrowDepth+1)	//Too short: draw the arrows outside the ends
		{
			shapePath.moveTo(p0.x,p0.y);
			shapePath.lineTo(p0.x-axis.x*arrowDepth+norm.x*kickOut,p0.y-axis.y*arrowDepth+norm.y*kickOut);
			shapePath.lineTo(p0.x-axis.x*arrowDepth-norm.x*kickOut,p0.y-axis.y*arrowDepth-norm.y*kickOut);
			shapePath.lineTo(p0.x,p0.y);
			shapePath.moveTo(p1.x,p1.y);
			shapePath.lineTo(p1.x+axis.x*arrowDepth+norm.x*kickOut,p1.y+axis.y*arrowDepth+norm.y*kickOut);
			shapePath.lineTo(p1.x+axis.x*arrowDepth-norm.x*kickOut,p1.y+axis.y*arrowDepth-norm.y*kickOut);
			shapePath.lineTo(p1.x,p1.y);
		}
		else if(0 == this.arrowStyle)
		{
			// A single closed outline traces the shaft's upper edge from head to head and returns
			// along the lower edge, so filling it draws both heads and the shaft as one solid
			// shape.
			shapePath.moveTo(p0.x,p0.y);
			shapePath.lineTo(p0.x+axis.x*arrowDepth+norm.x*kickOut,p0.y+axis.y*arrowDepth+norm.y*kickOut);
			shapePath.lineTo(p0.x+axis.x*arrowDepth+norm.x*halfWidth,p0.y+axis.y*arrowDepth+norm.y*halfWidth);
			shapePath.lineTo(p1.x-axis.x*arrowDepth+norm.x*halfWidth,p1.y-axis.y*arrowDepth+norm.y*halfWidth);
			shapePath.lineTo(p1.x-axis.x*arrowDepth+norm.x*kickOut,p1.y-axis.y*arrowDepth+norm.y*kickOut);
			shapePath.lineTo(p1.x,p1.y);
			shapePath.lineTo(p1.x-axis.x*arrowDepth-norm.x*kickOut,p1.y-axis.y*arrowDepth-norm.y*kickOut);
			shapePath.lineTo(p1.x-axis.x*arrowDepth-norm.x*halfWidth,p1.y-axis.y*arrowDepth-norm.y*halfWidth);
			shapePath.lineTo(p0.x+axis.x*arrowDepth-norm.x*halfWidth,p0.y+axis.y*arrowDepth-norm.y*halfWidth);
			shapePath.lineTo(p0.x+axis.x*arrowDepth-norm.x*kickOut,p0.y+axis.y*arrowDepth-norm.y*kickOut);
			shapePath.lineTo(p0.x,p0.y);
		}
		else
		{
			// Outlined heads only; the shaft becomes a dashed stroke inset by the head depth times
			// gapFactor.
			shapePath.moveTo(p0.x,p0.y);
			shapePath.lineTo(p0.x+axis.x*arrowDepth+norm.x*kickOut,p0.y+axis.y*arrowDepth+norm.y*kickOut);
			shapePath.lineTo(p0.x+axis.x*arrowDepth-norm.x*kickOut,p0.y+axis.y*arrowDepth-norm.y*kickOut);
			shapePath.lineTo(p0.x,p0.y);
			shapePath.moveTo(p1.x,p1.y);
			shapePath.lineTo(p1.x-axis.x*arrowDepth+norm.x*kickOut,p1.y-axis.y*arrowDepth+norm.y*kickOut);
			shapePath.lineTo(p1.x-axis.x*arrowDepth-norm.x*kickOut,p1.y-axis.y*arrowDepth-norm.y*kickOut);
			shapePath.lineTo(p1.x,p1.y);

			addSideLine(axis,arrowDepth);
		}
	}

	/**
	 * Single-headed unbroken variant: the start has no decoration and the end point carries the
	 * head.
	 */
	private void drawStyleFourEnds()	//Arrowhead on the end point only
	{
		Point p0=new Point(startPoint);
		Point p1=new Point(endPoint);

		p0.scale(viewScale,viewScale);
		p1.scale(viewScale,viewScale);

		p0.transform(viewMatrix);
		p1.transform(viewMatrix);

		axis.set(p1.x-p0.x,p1.y-p0.y);
		float len=axis.length();
		if(len<0.0001f) return;		//Usually happens during creation
    	axis.divide(len,len);	//Unit vector, gives the axis

		float mw_2=Primitive.lineScale*density;
		float arrowDepth=28*mw_2;
		float kickOut=10*mw_2;
		Point norm=Point.of(axis.y,-axis.x);
		float halfWidth=mw_2*3.5f;

		// A line shorter than one head depth plus a pixel gets only the head at the end point.
		if(len<1+arrowDepth)
		{
			shapePath.moveTo(p1.x-axis.x*arrowDepth+norm.x*kickOut,p1.y-axis.y*arrowDepth+norm.y*kickOut);
			shapePath.lineTo(p1.x,p1.y);
			shapePath.lineTo(p1.x-axis.x*arrowDepth-norm.x*kickOut,p1.y-axis.y*arrowDepth-norm.y*kickOut);
			shapePath.lineTo(p1.x-axis.x*arrowDepth+norm.x*kickOut,p1.y-axis.y*arrowDepth+norm.y*kickOut);
		}
		else if(0 == this.arrowStyle)
		{
			// The bar runs from the start edge to the base of the head and the outline closes back
			// at the start, so the fill draws the bar and head together.
			shapePath.moveTo(p0.x+norm.x*halfWidth,p0.y+norm.y*halfWidth);
			shapePath.lineTo(p1.x-axis.x*arrowDepth+norm.x*halfWidth,p1.y-axis.y*arrowDepth+norm.y*halfWidth);
			shapePath.lineTo(p1.x-axis.x*arrowDepth+norm.x*kickOut,p1.y-axis.y*arrowDepth+norm.y*kickOut);
			shapePath.lineTo(p1.x,p1.y);
			shapePath.lineTo(p1.x-axis.x*arrowDepth-norm.x*kickOut,p1.y-axis.y*arrowDepth-norm.y*kickOut);
			shapePath.lineTo(p1.x-axis.x*arrowDepth-norm.x*halfWidth,p1.y-axis.y*arrowDepth-norm.y*halfWidth);
			shapePath.lineTo(p0.x-norm.x*halfWidth,p0.y-norm.y*halfWidth);
			shapePath.lineTo(p0.x+norm.x*halfWidth,p0.y+norm.y*halfWidth);
		}
		else
		{
			shapePath.moveTo(p1.x-axis.x*arrowDepth+norm.x*kickOut,p1.y-axis.y*arrowDepth+norm.y*kickOut);
			shapePath.lineTo(p1.x,p1.y);
			shapePath.lineTo(p1.x-axis.x*arrowDepth-norm.x*kickOut,p1.y-axis.y*arrowDepth-norm.y*kickOut);
			shapePath.lineTo(p1.x-axis.x*arrowDepth+norm.x*kickOut,p1.y-axis.y*arrowDepth+norm.y*kickOut);

			addSideLine(axis,arrowDepth);
		}
	}

	/**
	 * Tick-mark ends: each end gets a bar across the line, 2*halfWidth along the axis and
	 * 2*kickOut across it, with kickOut 16 line widths. This routine has no short-line case.
	 */
	private void drawStyleTwoEnds()
	{
		Point p0=new Point(startPoint);
		Point p1=new Point(endPoint);

		p0.scale(viewScale,viewScale);
		p1.scale(viewScale,viewScale);

		p0.transform(viewMatrix);
		p1.transform(viewMatrix);

		axis.set(p1.x-p0.x,p1.y-p0.y);
		float len=axis.length();
		if(len<0.0001f) return;		//Usually happens during creation
    	axis.divide(len,len);	//Unit vector, gives the axis

		float mw_2=Primitive.lineScale*density;
		float arrowDepth=28*mw_2;
		float kickOut=16*mw_2;
		Point norm=Point.of(axis.y,-axis.x);
		float halfWidth=mw_2*3.5f;

		// With style 0 the shaft joins both tick bars into one outline; otherwise each tick is a
		// separate closed rectangle and the shaft is dashed.
		if(0 == this.arrowStyle)
		{
			shapePath.moveTo(p0.x-axis.x*halfWidth+norm.x*kickOut,p0.y-axis.y*halfWidth+norm.y*kickOut);
			shapePath.lineTo(p0.x+axis.x*halfWidth+norm.x*kickOut,p0.y+axis.y*halfWidth+norm.y*kickOut);
			shapePath.lineTo(p0.x+axis.x*halfWidth+norm.x*halfWidth,p0.y+axis.y*halfWidth+norm.y*halfWidth);
			shapePath.lineTo(p1.x-axis.x*halfWidth+norm.x*halfWidth,p1.y-axis.y*halfWidth+norm.y*halfWidth);
			shapePath.lineTo(p1.x-axis.x*halfWidth+norm.x*kickOut,p1.y-axis.y*halfWidth+norm.y*kickOut);
			shapePath.lineTo(p1.x+axis.x*halfWidth+norm.x*kickOut,p1.y+axis.y*halfWidth+norm.y*kickOut);
			shapePath.lineTo(p1.x+axis.x*halfWidth-norm.x*kickOut,p1.y+axis.y*halfWidth-norm.y*kickOut);
			shapePath.lineTo(p1.x-axis.x*halfWidth-norm.x*kickOut,p1.y-axis.y*halfWidth-norm.y*kickOut);
			shapePath.lineTo(p1.x-axis.x*halfWidth-norm.x*halfWidth,p1.y-axis.y*halfWidth-norm.y*halfWidth);
			shapePath.lineTo(p0.x+axis.x*halfWidth-norm.x*halfWidth,p0.y+axis.y*halfWidth-norm.y*halfWidth);
			shapePath.lineTo(p0.x+axis.x*halfWidth-norm.x*kickOut,p0.y+axis.y*halfWidth-norm.y*kickOut);
			shapePath.lineTo(p0.x-axis.x*halfWidth-norm.x*kickOut,p0.y-axis.y*halfWidth-norm.y*kickOut);
			shapePath.lineTo(p0.x-axis.x*halfWidth+norm.x*kickOut,p0.y-axis.y*halfWidth+norm.y*kickOut);
		}
		else
		{
			shapePath.moveTo(p0.x-axis.x*halfWidth+norm.x*kickOut,p0.y-axis.y*halfWidth+norm.y*kickOut);
			shapePath.lineTo(p0.x+axis.x*halfWidth+norm.x*kickOut,p0.y+axis.y*halfWidth+norm.y*kickOut);
			shapePath.lineTo(p0.x+axis.x*halfWidth-norm.x*kickOut,p0.y+axis.y*halfWidth-norm.y*kickOut);
			shapePath.lineTo(p0.x-axis.x*halfWidth-norm.x*kickOut,p0.y-axis.y*halfWidth-norm.y*kickOut);
			shapePath.lineTo(p0.x-axis.x*halfWidth+norm.x*kickOut,p0.y-axis.y*halfWidth+norm.y*kickOut);

			shapePath.moveTo(p1.x-axis.x*halfWidth+norm.x*kickOut,p1.y-axis.y*halfWidth+norm.y*kickOut);
			shapePath.lineTo(p1.x+axis.x*halfWidth+norm.x*kickOut,p1.y+axis.y*halfWidth+norm.y*kickOut);
			shapePath.lineTo(p1.x+axis.x*halfWidth-norm.x*kickOut,p1.y+axis.y*halfWidth-norm.y*kickOut);
			shapePath.lineTo(p1.x-axis.x*halfWidth-norm.x*kickOut,p1.y-axis.y*halfWidth-norm.y*kickOut);
			shapePath.lineTo(p1.x-axis.x*halfWidth+norm.x*kickOut,p1.y-axis.y*halfWidth+norm.y*kickOut);

			addSideLine(axis,arrowDepth);
		}
	}

	/**
	 * Cross-shaped ends: like the tick bars, plus a stub of kickOut length along the axis beyond
	 * each end.
	 */
	private void drawStyleThreeEnds()
	{
		Point p0=new Point(startPoint);
		Point p1=new Point(endPoint);

		p0.scale(viewScale,viewScale);
		p1.scale(viewScale,viewScale);

		p0.transform(viewMatrix);
		p1.transform(viewMatrix);

		axis.set(p1.x-p0.x,p1.y-p0.y);
		float len=axis.length();
		if(len<0.0001f) return;		//Usually happens during creation
    	axis.divide(len,len);	//Unit vector, gives the axis

		float mw_2=Primitive.lineScale*density;
		float arrowDepth=28*mw_2;
		float kickOut=16*mw_2;
		Point norm=Point.of(axis.y,-axis.x);
		float halfWidth=mw_2*3.5f;

		// With style 0 the shaft replaces the inward arm of each cross. Otherwise each end is a
		// full plus shape traced as one outline, and the shaft is dashed.
		if(0 == this.arrowStyle)
		{
			shapePath.moveTo(p0.x-axis.x*halfWidth+norm.x*kickOut,p0.y-axis.y*halfWidth+norm.y*kickOut);
			shapePath.lineTo(p0.x+axis.x*halfWidth+norm.x*kickOut,p0.y+axis.y*halfWidth+norm.y*kickOut);
			shapePath.lineTo(p0.x+axis.x*halfWidth+norm.x*halfWidth,p0.y+axis.y*halfWidth+norm.y*halfWidth);
			shapePath.lineTo(p1.x-axis.x*halfWidth+norm.x*halfWidth,p1.y-axis.y*halfWidth+norm.y*halfWidth);
			shapePath.lineTo(p1.x-axis.x*halfWidth+norm.x*kickOut,p1.y-axis.y*halfWidth+norm.y*kickOut);
			shapePath.lineTo(p1.x+axis.x*halfWidth+norm.x*kickOut,p1.y+axis.y*halfWidth+norm.y*kickOut);
			shapePath.lineTo(p1.x+axis.x*halfWidth+norm.x*halfWidth,p1.y+axis.y*halfWidth+norm.y*halfWidth);
			shapePath.lineTo(p1.x+axis.x*halfWidth+axis.x*kickOut+norm.x*halfWidth,p1.y+axis.y*halfWidth+axis.y*kickOut+norm.y*halfWidth);
			shapePath.lineTo(p1.x+axis.x*halfWidth+axis.x*kickOut-norm.x*halfWidth,p1.y+axis.y*halfWidth+axis.y*kickOut-norm.y*halfWidth);
			shapePath.lineTo(p1.x+axis.x*halfWidth-norm.x*halfWidth,p1.y+axis.y*halfWidth-norm.y*halfWidth);
			shapePath.lineTo(p1.x+axis.x*halfWidth-norm.x*kickOut,p1.y+axis.y*halfWidth-norm.y*kickOut);
			shapePath.lineTo(p1.x-axis.x*halfWidth-norm.x*kickOut,p1.y-axis.y*halfWidth-norm.y*kickOut);
			shapePath.lineTo(p1.x-axis.x*halfWidth-norm.x*halfWidth,p1.y-axis.y*halfWidth-norm.y*halfWidth);
			shapePath.lineTo(p0.x+axis.x*halfWidth-norm.x*halfWidth,p0.y+axis.y*halfWidth-norm.y*halfWidth);
			shapePath.lineTo(p0.x+axis.x*halfWidth-norm.x*kickOut,p0.y+axis.y*halfWidth-norm.y*kickOut);
			shapePath.lineTo(p0.x-axis.x*halfWidth-norm.x*kickOut,p0.y-axis.y*halfWidth-norm.y*kickOut);
			shapePath.lineTo(p0.x-axis.x*halfWidth-norm.x*halfWidth,p0.y-axis.y*halfWidth-norm.y*halfWidth);
			shapePath.lineTo(p0.x-axis.x*halfWidth-axis.x*kickOut-norm.x*halfWidth,p0.y-axis.y*halfWidth-axis.y*kickOut-norm.y*halfWidth);
			shapePath.lineTo(p0.x-axis.x*halfWidth-axis.x*kickOut+norm.x*halfWidth,p0.y-axis.y*halfWidth-axis.y*kickOut+norm.y*halfWidth);
			shapePath.lineTo(p0.x-axis.x*halfWidth+norm.x*halfWidth,p0.y-axis.y*halfWidth+norm.y*halfWidth);
			shapePath.lineTo(p0.x-axis.x*halfWidth+norm.x*kickOut,p0.y-axis.y*halfWidth+norm.y*kickOut);
		}
		else
		{
			shapePath.moveTo(p0.x-axis.x*halfWidth+norm.x*kickOut,p0.y-axis.y*halfWidth+norm.y*kickOut);
			shapePath.lineTo(p0.x+axis.x*halfWidth+norm.x*kickOut,p0.y+axis.y*halfWidth+norm.y*kickOut);
			shapePath.lineTo(p0.x+axis.x*halfWidth+norm.x*halfWidth,p0.y+axis.y*halfWidth+norm.y*halfWidth);
			shapePath.lineTo(p0.x+axis.x*halfWidth+axis.x*kickOut+norm.x*halfWidth,p0.y+axis.y*halfWidth+axis.y*kickOut+norm.y*halfWidth);
			shapePath.lineTo(p0.x+axis.x*halfWidth+axis.x*kickOut-norm.x*halfWidth,p0.y+axis.y*halfWidth+axis.y*kickOut-norm.y*halfWidth);
			shapePath.lineTo(p0.x+axis.x*halfWidth-norm.x*halfWidth,p0.y+axis.y*halfWidth-norm.y*halfWidth);
			shapePath.lineTo(p0.x+axis.x*halfWidth-norm.x*kickOut,p0.y+axis.y*halfWidth-norm.y*kickOut);
			shapePath.lineTo(p0.x-axis.x*halfWidth-norm.x*kickOut,p0.y-axis.y*halfWidth-norm.y*kickOut);
			shapePath.lineTo(p0.x-axis.x*halfWidth-norm.x*halfWidth,p0.y-axis.y*halfWidth-norm.y*halfWidth);
			shapePath.lineTo(p0.x-axis.x*halfWidth-axis.x*kickOut-norm.x*halfWidth,p0.y-axis.y*halfWidth-axis.y*kickOut-norm.y*halfWidth);
			shapePath.lineTo(p0.x-axis.x*halfWidth-axis.x*kickOut+norm.x*halfWidth,p0.y-axis.y*halfWidth-axis.y*kickOut+norm.y*halfWidth);
			shapePath.lineTo(p0.x-axis.x*halfWidth+norm.x*halfWidth,p0.y-axis.y*halfWidth+norm.y*halfWidth);
			shapePath.lineTo(p0.x-axis.x*halfWidth+norm.x*kickOut,p0.y-axis.y*halfWidth+norm.y*kickOut);

			shapePath.moveTo(p1.x-axis.x*halfWidth+norm.x*kickOut,p1.y-axis.y*halfWidth+norm.y*kickOut);
			shapePath.lineTo(p1.x+axis.x*halfWidth+norm.x*kickOut,p1.y+axis.y*halfWidth+norm.y*kickOut);
			shapePath.lineTo(p1.x+axis.x*halfWidth+norm.x*halfWidth,p1.y+axis.y*halfWidth+norm.y*halfWidth);
			shapePath.lineTo(p1.x+axis.x*halfWidth+axis.x*kickOut+norm.x*halfWidth,p1.y+axis.y*halfWidth+axis.y*kickOut+norm.y*halfWidth);
			shapePath.lineTo(p1.x+axis.x*halfWidth+axis.x*kickOut-norm.x*halfWidth,p1.y+axis.y*halfWidth+axis.y*kickOut-norm.y*halfWidth);
			shapePath.lineTo(p1.x+axis.x*halfWidth-norm.x*halfWidth,p1.y+axis.y*halfWidth-norm.y*halfWidth);
			shapePath.lineTo(p1.x+axis.x*halfWidth-norm.x*kickOut,p1.y+axis.y*halfWidth-norm.y*kickOut);
			shapePath.lineTo(p1.x-axis.x*halfWidth-norm.x*kickOut,p1.y-axis.y*halfWidth-norm.y*kickOut);
			shapePath.lineTo(p1.x-axis.x*halfWidth-norm.x*halfWidth,p1.y-axis.y*halfWidth-norm.y*halfWidth);
			shapePath.lineTo(p1.x-axis.x*halfWidth-axis.x*kickOut-norm.x*halfWidth,p1.y-axis.y*halfWidth-axis.y*kickOut-norm.y*halfWidth);
			shapePath.lineTo(p1.x-axis.x*halfWidth-axis.x*kickOut+norm.x*halfWidth,p1.y-axis.y*halfWidth-axis.y*kickOut+norm.y*halfWidth);
			shapePath.lineTo(p1.x-axis.x*halfWidth+norm.x*halfWidth,p1.y-axis.y*halfWidth+norm.y*halfWidth);
			shapePath.lineTo(p1.x-axis.x*halfWidth+norm.x*kickOut,p1.y-axis.y*halfWidth+norm.y*kickOut);

			addSideLine(axis,arrowDepth);
		}
	}

	/**
	 * Heads sit outside the ends, with tips on the end points and bases a head depth beyond them.
	 * The head depth is shorter here and the barb half-spread is 11 line widths.
	 */
	private void drawStyleOneEnds()
	{
		Point p0=new Point(startPoint);
		Point p1=new Point(endPoint);

		p0.scale(viewScale,viewScale);
		p1.scale(viewScale,viewScale);

		p0.transform(viewMatrix);
		p1.transform(viewMatrix);

		axis.set(p1.x-p0.x,p1.y-p0.y);
		float len=axis.length();
		if(len<0.0001f) return;		//Usually happens during creation
    	axis.divide(len,len);	//Unit vector, gives the axis

		float mw_2=Primitive.lineScale*density;
		float arrowDepth=18.666666f*mw_2;
		float kickOut=11*mw_2;
		Point norm=Point.of(axis.y,-axis.x);
		float halfWidth=mw_2*3.5f;

		// The outline runs from the outer corner of the start head along the shaft to the end head
		// and back, so the fill draws both flared ends and the shaft together.
		if(0 == this.arrowStyle)
		{
			shapePath.moveTo(p0.x-axis.x*arrowDepth+norm.x*kickOut,p0.y-axis.y*arrowDepth+norm.y*kickOut);
			shapePath.lineTo(p0.x+norm.x*halfWidth,p0.y+norm.y*halfWidth);
			shapePath.lineTo(p1.x+norm.x*halfWidth,p1.y+norm.y*halfWidth);
			shapePath.lineTo(p1.x+axis.x*arrowDepth+norm.x*kickOut,p1.y+axis.y*arrowDepth+norm.y*kickOut);
			shapePath.lineTo(p1.x+axis.x*arrowDepth-norm.x*kickOut,p1.y+axis.y*arrowDepth-norm.y*kickOut);
			shapePath.lineTo(p1.x-norm.x*halfWidth,p1.y-norm.y*halfWidth);
			shapePath.lineTo(p0.x-norm.x*halfWidth,p0.y-norm.y*halfWidth);
			shapePath.lineTo(p0.x-axis.x*arrowDepth-norm.x*kickOut,p0.y-axis.y*arrowDepth-norm.y*kickOut);
			shapePath.lineTo(p0.x-axis.x*arrowDepth+norm.x*kickOut,p0.y-axis.y*arrowDepth+norm.y*kickOut);
		}
		else
		{
			shapePath.moveTo(p0.x,p0.y);
			shapePath.lineTo(p0.x-axis.x*arrowDepth+norm.x*kickOut,p0.y-axis.y*arrowDepth+norm.y*kickOut);
			shapePath.lineTo(p0.x-axis.x*arrowDepth-norm.x*kickOut,p0.y-axis.y*arrowDepth-norm.y*kickOut);
			shapePath.lineTo(p0.x,p0.y);
			shapePath.moveTo(p1.x,p1.y);
			shapePath.lineTo(p1.x+axis.x*arrowDepth+norm.x*kickOut,p1.y+axis.y*arrowDepth+norm.y*kickOut);
			shapePath.lineTo(p1.x+axis.x*arrowDepth-norm.x*kickOut,p1.y+axis.y*arrowDepth-norm.y*kickOut);
			shapePath.lineTo(p1.x,p1.y);

			addSideLine(axis,arrowDepth);
		}
	}

	//Draw a straight bar between the ends
	private void drawStyleFiveEnds()
	{
		Point p0=new Point(startPoint);
		Point p1=new Point(endPoint);

		p0.scale(viewScale,viewScale);
		p1.scale(viewScale,viewScale);

		p0.transform(viewMatrix);
		p1.transform(viewMatrix);

		axis.set(p1.x-p0.x,p1.y-p0.y);
		float len=axis.length();
		if(len<0.0001f) return;		//Usually happens during creation
    	axis.divide(len,len);	//Unit vector, gives the axis

		float mw_2=Primitive.lineScale*density;
		Point norm=Point.of(axis.y,-axis.x);
		// Half-thickness of the plain bar, 3.5 line widths, so the filled bar is 7*mw_2 thick.
		float aperpDepth=mw_2*3.5f;

		// Style 0 fills a rectangle between the ends. Any other style draws a dashed line with
		// zero inset, spanning the full length.
		if(0 == this.arrowStyle)
		{
			shapePath.moveTo(p0.x+norm.x*aperpDepth,p0.y+norm.y*aperpDepth);
			shapePath.lineTo(p0.x-norm.x*aperpDepth,p0.y-norm.y*aperpDepth);
			shapePath.lineTo(p1.x-norm.x*aperpDepth,p1.y-norm.y*aperpDepth);
			shapePath.lineTo(p1.x+norm.x*aperpDepth,p1.y+norm.y*aperpDepth);
			shapePath.lineTo(p0.x+norm.x*aperpDepth,p0.y+norm.y*aperpDepth);
		}
		else
			addSideLine(axis,0);
	}

	//Arrowheads only, no connecting line
	private void drawStyleSixEnds()
	{
		Point p0=new Point(startPoint);
		Point p1=new Point(endPoint);

		p0.scale(viewScale,viewScale);
		p1.scale(viewScale,viewScale);

		p0.transform(viewMatrix);
		p1.transform(viewMatrix);

		axis.set(p1.x-p0.x,p1.y-p0.y);
		float len=axis.length();
		if(len<0.0001f) return;		//Usually happens during creation
    	axis.divide(len,len);	//Unit vector, gives the axis

		float mw_2=Primitive.lineScale*density;
		float arrowSegmentDepth=28*mw_2;
		// Barb half-spread for the heads, 10 line widths.
		float aperpDepth=mw_2*10;

		Point norm=Point.of(axis.y,-axis.x);
		// Lines shorter than two head depths plus a pixel get outside heads pointing inward.
		// Longer lines get inside heads, and no shaft is drawn in either case.
		if(len<2*arrowSegmentDepth+1)
		{
			shapePath.moveTo(p0.x,p0.y);
			shapePath.lineTo(p0.x-axis.x*arrowSegmentDepth+norm.x*aperpDepth,p0.y-axis.y*arrowSegmentDepth+norm.y*aperpDepth);
			shapePath.lineTo(p0.x-axis.x*arrowSegmentDepth-norm.x*aperpDepth,p0.y-axis.y*arrowSegmentDepth-norm.y*aperpDepth);
			shapePath.lineTo(p0.x,p0.y);
			shapePath.moveTo(p1.x,p1.y);
			shapePath.lineTo(p1.x+axis.x*arrowSegmentDepth+norm.x*aperpDepth,p1.y+axis.y*arrowSegmentDepth+norm.y*aperpDepth);
			shapePath.lineTo(p1.x+axis.x*arrowSegmentDepth-norm.x*aperpDepth,p1.y+axis.y*arrowSegmentDepth-norm.y*aperpDepth);
			shapePath.lineTo(p1.x,p1.y);
		}
		else
		{
			shapePath.moveTo(p0.x,p0.y);
			shapePath.lineTo(p0.x+axis.x*arrowSegmentDepth+norm.x*aperpDepth,p0.y+axis.y*arrowSegmentDepth+norm.y*aperpDepth);
			shapePath.lineTo(p0.x+axis.x*arrowSegmentDepth-norm.x*aperpDepth,p0.y+axis.y*arrowSegmentDepth-norm.y*aperpDepth);
			shapePath.lineTo(p0.x,p0.y);
			shapePath.moveTo(p1.x,p1.y);
			shapePath.lineTo(p1.x-axis.x*arrowSegmentDepth+norm.x*aperpDepth,p1.y-axis.y*arrowSegmentDepth+norm.y*aperpDepth);
			shapePath.lineTo(p1.x-axis.x*arrowSegmentDepth-norm.x*aperpDepth,p1.y-axis.y*arrowSegmentDepth-norm.y*aperpDepth);
			shapePath.lineTo(p1.x,p1.y);
		}
	}

	/**
	 * Broken-line default arrows. p0 and p1 are the screen gap ends around the label; each half of
	 * the shaft runs from the base of a head to its gap end. The real ends are recomputed from
	 * startPoint and endPoint.
	 */
	private void drawDefaultArrow(Point p0,Point p1)
	{
		Point the0P=new Point(startPoint);
		Point the1P=new Point(endPoint);

		the0P.scale(viewScale,viewScale);
		the1P.scale(viewScale,viewScale);

		the0P.transform(viewMatrix);
		the1P.transform(viewMatrix);

		axis.set(the1P.x-the0P.x,the1P.y-the0P.y);
		float len=axis.length();
		if(len<0.0001f) return;		//Usually happens during creation
    	axis.divide(len,len);

		float mw_2=Primitive.lineScale*density;
		float arrowLength=28*mw_2;		//How deep into the line the arrow goes
		float kickOut=10*mw_2;
		Point norm=Point.of(axis.y,-axis.x);
		float halfWidth=mw_2*3.5f;

		// Each end is its own closed outline, head plus half shaft, so the fill leaves the label
		// gap empty.
		if(0 == this.arrowStyle)
		{
			shapePath.moveTo(the0P.x,the0P.y);
			shapePath.lineTo(the0P.x+axis.x*arrowLength+norm.x*kickOut,the0P.y+axis.y*arrowLength+norm.y*kickOut);
			shapePath.lineTo(the0P.x+axis.x*arrowLength+norm.x*halfWidth,the0P.y+axis.y*arrowLength+norm.y*halfWidth);
			shapePath.lineTo(p0.x+norm.x*halfWidth,p0.y+norm.y*halfWidth);
			shapePath.lineTo(p0.x-norm.x*halfWidth,p0.y-norm.y*halfWidth);
			shapePath.lineTo(the0P.x+axis.x*arrowLength-norm.x*halfWidth,the0P.y+axis.y*arrowLength-norm.y*halfWidth);
			shapePath.lineTo(the0P.x+axis.x*arrowLength-norm.x*kickOut,the0P.y+axis.y*arrowLength-norm.y*kickOut);
			shapePath.lineTo(the0P.x,the0P.y);
			shapePath.moveTo(the1P.x,the1P.y);
			shapePath.lineTo(the1P.x-axis.x*arrowLength+norm.x*kickOut,the1P.y-axis.y*arrowLength+norm.y*kickOut);
			shapePath.lineTo(the1P.x-axis.x*arrowLength+norm.x*halfWidth,the1P.y-axis.y*arrowLength+norm.y*halfWidth);
			shapePath.lineTo(p1.x+norm.x*halfWidth,p1.y+norm.y*halfWidth);
			shapePath.lineTo(p1.x-norm.x*halfWidth,p1.y-norm.y*halfWidth);
			shapePath.lineTo(the1P.x-axis.x*arrowLength-norm.x*halfWidth,the1P.y-axis.y*arrowLength-norm.y*halfWidth);
			shapePath.lineTo(the1P.x-axis.x*arrowLength-norm.x*kickOut,the1P.y-axis.y*arrowLength-norm.y*kickOut);
			shapePath.lineTo(the1P.x,the1P.y);
		}
		else
		{
			// With hollow heads, the two dashed halves come from addExtensionLines, which cuts
			// them off at the gap ends.
			shapePath.moveTo(the0P.x,the0P.y);
			shapePath.lineTo(the0P.x+axis.x*arrowLength+norm.x*kickOut,the0P.y+axis.y*arrowLength+norm.y*kickOut);
			shapePath.lineTo(the0P.x+axis.x*arrowLength-norm.x*kickOut,the0P.y+axis.y*arrowLength-norm.y*kickOut);
			shapePath.lineTo(the0P.x,the0P.y);

			shapePath.moveTo(the1P.x,the1P.y);
			shapePath.lineTo(the1P.x-axis.x*arrowLength+norm.x*kickOut,the1P.y-axis.y*arrowLength+norm.y*kickOut);
			shapePath.lineTo(the1P.x-axis.x*arrowLength-norm.x*kickOut,the1P.y-axis.y*arrowLength-norm.y*kickOut);
			shapePath.lineTo(the1P.x,the1P.y);

			addExtensionLines(p0,p1,axis,arrowLength);
		}
	}

	/**
	 * Broken-line version of the single-headed style: the start half is a plain bar up to the gap,
	 * and the end half carries the head.
	 */
	private void drawStyleFourArrow(Point p0,Point p1)
	{
		Point the0P=new Point(startPoint);
		Point the1P=new Point(endPoint);

		the0P.scale(viewScale,viewScale);
		the1P.scale(viewScale,viewScale);

		the0P.transform(viewMatrix);
		the1P.transform(viewMatrix);

		axis.set(the1P.x-the0P.x,the1P.y-the0P.y);
		float len=axis.length();
		if(len<0.0001f) return;		//Usually happens during creation
    	axis.divide(len,len);

		float mw_2=Primitive.lineScale*density;
		float arrowLength=28*mw_2;		//How deep into the line the arrow goes
		float kickOut=10*mw_2;
		Point norm=Point.of(axis.y,-axis.x);
		float halfWidth=mw_2*3.5f;

		// Two separate closed shapes are built: a bar from the start to p0, then a head at the end
		// with a shaft back to p1.
		if(0 == this.arrowStyle)
		{
			shapePath.moveTo(the0P.x+norm.x*halfWidth,the0P.y+norm.y*halfWidth);
			shapePath.lineTo(p0.x+norm.x*halfWidth,p0.y+norm.y*halfWidth);
			shapePath.lineTo(p0.x-norm.x*halfWidth,p0.y-norm.y*halfWidth);
			shapePath.lineTo(the0P.x-norm.x*halfWidth,the0P.y-norm.y*halfWidth);
			shapePath.lineTo(the0P.x+norm.x*halfWidth,the0P.y+norm.y*halfWidth);

			shapePath.moveTo(the1P.x,the1P.y);
			shapePath.lineTo(the1P.x-axis.x*arrowLength+norm.x*kickOut,the1P.y-axis.y*arrowLength+norm.y*kickOut);
			shapePath.lineTo(the1P.x-axis.x*arrowLength+norm.x*halfWidth,the1P.y-axis.y*arrowLength+norm.y*halfWidth);
			shapePath.lineTo(p1.x+norm.x*halfWidth,p1.y+norm.y*halfWidth);
			shapePath.lineTo(p1.x-norm.x*halfWidth,p1.y-norm.y*halfWidth);
			shapePath.lineTo(the1P.x-axis.x*arrowLength-norm.x*halfWidth,the1P.y-axis.y*arrowLength-norm.y*halfWidth);
			shapePath.lineTo(the1P.x-axis.x*arrowLength-norm.x*kickOut,the1P.y-axis.y*arrowLength-norm.y*kickOut);
			shapePath.lineTo(the1P.x,the1P.y);
		}
		else
		{	//Arrowhead on the end point only
			shapePath.moveTo(the1P.x-axis.x*arrowLength+norm.x*kickOut,the1P.y-axis.y*arrowLength+norm.y*kickOut);
			shapePath.lineTo(the1P.x,the1P.y);
			shapePath.lineTo(the1P.x-axis.x*arrowLength-norm.x*kickOut,the1P.y-axis.y*arrowLength-norm.y*kickOut);
			shapePath.lineTo(the1P.x-axis.x*arrowLength+norm.x*kickOut,the1P.y-axis.y*arrowLength+norm.y*kickOut);

			addExtensionLines(p0,p1,axis,arrowLength);
		}
	}

	/**
	 * Broken plain bar: two rectangles, one from each end to its gap end. Any style other than 0
	 * uses dashed halves with no inset.
	 */
	private void drawStyleFiveArrow(Point p0,Point p1)
	{
		Point the0P=new Point(startPoint);
		Point the1P=new Point(endPoint);

		the0P.scale(viewScale,viewScale);
		the1P.scale(viewScale,viewScale);

		the0P.transform(viewMatrix);
		the1P.transform(viewMatrix);

		axis.set(the1P.x-the0P.x,the1P.y-the0P.y);
		float len=axis.length();
		if(len<0.0001f) return;		//Usually happens during creation
    	axis.divide(len,len);

		float mw_2=Primitive.lineScale*density;
		Point norm=Point.of(axis.y,-axis.x);
		float halfWidth=mw_2*3.5f;

		if(0 == this.arrowStyle)
		{
			shapePath.moveTo(the0P.x+norm.x*halfWidth,the0P.y+norm.y*halfWidth);
			shapePath.lineTo(p0.x+norm.x*halfWidth,p0.y+norm.y*halfWidth);
			shapePath.lineTo(p0.x-norm.x*halfWidth,p0.y-norm.y*halfWidth);
			shapePath.lineTo(the0P.x-norm.x*halfWidth,the0P.y-norm.y*halfWidth);
			shapePath.lineTo(the0P.x+norm.x*halfWidth,the0P.y+norm.y*halfWidth);
			shapePath.moveTo(the1P.x+norm.x*halfWidth,the1P.y+norm.y*halfWidth);
			shapePath.lineTo(p1.x+norm.x*halfWidth,p1.y+norm.y*halfWidth);
			shapePath.lineTo(p1.x-norm.x*halfWidth,p1.y-norm.y*halfWidth);
			shapePath.lineTo(the1P.x-norm.x*halfWidth,the1P.y-norm.y*halfWidth);
			shapePath.lineTo(the1P.x+norm.x*halfWidth,the1P.y+norm.y*halfWidth);
		}
		else
			addExtensionLines(p0,p1,axis,0);
	}

	/**
	 * Draws only inside heads at both ends. The gap arguments and arrowStyle are not read, so this
	 * style looks the same whether or not the line is broken.
	 */
	private void drawStyleSixArrow(Point p0,Point p1)
	{
		Point the0P=new Point(startPoint);
		Point the1P=new Point(endPoint);

		the0P.scale(viewScale,viewScale);
		the1P.scale(viewScale,viewScale);

		the0P.transform(viewMatrix);
		the1P.transform(viewMatrix);

		axis.set(the1P.x-the0P.x,the1P.y-the0P.y);
		float len=axis.length();
		if(len<0.0001f) return;		//Usually happens during creation
    	axis.divide(len,len);

		float mw_2=Primitive.lineScale*density;
		float arrowLength=28*mw_2;
		float kickOut=mw_2*10;

		Point norm=Point.of(axis.y,-axis.x);

		shapePath.moveTo(the0P.x,the0P.y);
		shapePath.lineTo(the0P.x+axis.x*arrowLength+norm.x*kickOut,the0P.y+axis.y*arrowLength+norm.y*kickOut);
		shapePath.lineTo(the0P.x+axis.x*arrowLength-norm.x*kickOut,the0P.y+axis.y*arrowLength-norm.y*kickOut);
		shapePath.lineTo(the0P.x,the0P.y);
		shapePath.moveTo(the1P.x,the1P.y);
		shapePath.lineTo(the1P.x-axis.x*arrowLength+norm.x*kickOut,the1P.y-axis.y*arrowLength+norm.y*kickOut);
		shapePath.lineTo(the1P.x-axis.x*arrowLength-norm.x*kickOut,the1P.y-axis.y*arrowLength-norm.y*kickOut);
		shapePath.lineTo(the1P.x,the1P.y);
	}

	/**
	 * Broken cross-ended style. With style 0 each cross gets a shaft half running to its gap end;
	 * otherwise full crosses are drawn and the dashed halves are inset by the head depth.
	 */
	private void drawStyleThreeArrow(Point p0,Point p1)
	{
		Point the0P=new Point(startPoint);
		Point the1P=new Point(endPoint);

		the0P.scale(viewScale,viewScale);
		the1P.scale(viewScale,viewScale);

		the0P.transform(viewMatrix);
		the1P.transform(viewMatrix);

		axis.set(the1P.x-the0P.x,the1P.y-the0P.y);
		float len=axis.length();
		if(len<0.0001f) return;		//Usually happens during creation
    	axis.divide(len,len);

		float mw_2=Primitive.lineScale*density;
		float arrowLength=28*mw_2;
		float kickOut=16*mw_2;
		Point norm=Point.of(axis.y,-axis.x);
		float halfWidth=mw_2*3.5f;

		if(0 == this.arrowStyle)
		{
			shapePath.moveTo(the0P.x-axis.x*halfWidth+norm.x*kickOut,the0P.y-axis.y*halfWidth+norm.y*kickOut);
			shapePath.lineTo(the0P.x+axis.x*halfWidth+norm.x*kickOut,the0P.y+axis.y*halfWidth+norm.y*kickOut);
			shapePath.lineTo(the0P.x+axis.x*halfWidth+norm.x*halfWidth,the0P.y+axis.y*halfWidth+norm.y*halfWidth);
			shapePath.lineTo(p0.x+norm.x*halfWidth,p0.y+norm.y*halfWidth);
			shapePath.lineTo(p0.x-norm.x*halfWidth,p0.y-norm.y*halfWidth);
			shapePath.lineTo(the0P.x+axis.x*halfWidth-norm.x*halfWidth,the0P.y+axis.y*halfWidth-norm.y*halfWidth);
			shapePath.lineTo(the0P.x+axis.x*halfWidth-norm.x*kickOut,the0P.y+axis.y*halfWidth-norm.y*kickOut);
			shapePath.lineTo(the0P.x-axis.x*halfWidth-norm.x*kickOut,the0P.y-axis.y*halfWidth-norm.y*kickOut);
			shapePath.lineTo(the0P.x-axis.x*halfWidth-norm.x*halfWidth,the0P.y-axis.y*halfWidth-norm.y*halfWidth);
			shapePath.lineTo(the0P.x-axis.x*halfWidth-axis.x*kickOut-norm.x*halfWidth,the0P.y-axis.y*halfWidth-axis.y*kickOut-norm.y*halfWidth);
			shapePath.lineTo(the0P.x-axis.x*halfWidth-axis.x*kickOut+norm.x*halfWidth,the0P.y-axis.y*halfWidth-axis.y*kickOut+norm.y*halfWidth);
			shapePath.lineTo(the0P.x-axis.x*halfWidth+norm.x*halfWidth,the0P.y-axis.y*halfWidth+norm.y*halfWidth);
			shapePath.lineTo(the0P.x-axis.x*halfWidth+norm.x*kickOut,the0P.y-axis.y*halfWidth+norm.y*kickOut);

			shapePath.moveTo(the1P.x-axis.x*halfWidth+norm.x*kickOut,the1P.y-axis.y*halfWidth+norm.y*kickOut);
			shapePath.lineTo(the1P.x+axis.x*halfWidth+norm.x*kickOut,the1P.y+axis.y*halfWidth+norm.y*kickOut);
			shapePath.lineTo(the1P.x+axis.x*halfWidth+norm.x*halfWidth,the1P.y+axis.y*halfWidth+norm.y*halfWidth);
			shapePath.lineTo(the1P.x+axis.x*halfWidth+axis.x*kickOut+norm.x*halfWidth,the1P.y+axis.y*halfWidth+axis.y*kickOut+norm.y*halfWidth);
			shapePath.lineTo(the1P.x+axis.x*halfWidth+axis.x*kickOut-norm.x*halfWidth,the1P.y+axis.y*halfWidth+axis.y*kickOut-norm.y*halfWidth);
			shapePath.lineTo(the1P.x+axis.x*halfWidth-norm.x*halfWidth,the1P.y+axis.y*halfWidth-norm.y*halfWidth);
			shapePath.lineTo(the1P.x+axis.x*halfWidth-norm.x*kickOut,the1P.y+axis.y*halfWidth-norm.y*kickOut);
			shapePath.lineTo(the1P.x-axis.x*halfWidth-norm.x*kickOut,the1P.y-axis.y*halfWidth-norm.y*kickOut);
			shapePath.lineTo(the1P.x-axis.x*halfWidth-norm.x*halfWidth,the1P.y-axis.y*halfWidth-norm.y*halfWidth);
			shapePath.lineTo(p1.x-norm.x*halfWidth,p1.y-norm.y*halfWidth);
			shapePath.lineTo(p1.x+norm.x*halfWidth,p1.y+norm.y*halfWidth);
			shapePath.lineTo(the1P.x-axis.x*halfWidth+norm.x*halfWidth,the1P.y-axis.y*halfWidth+norm.y*halfWidth);
			shapePath.lineTo(the1P.x-axis.x*halfWidth+norm.x*kickOut,the1P.y-axis.y*halfWidth+norm.y*kickOut);
		}
		else
		{
			shapePath.moveTo(the0P.x-axis.x*halfWidth+norm.x*kickOut,the0P.y-axis.y*halfWidth+norm.y*kickOut);
			shapePath.lineTo(the0P.x+axis.x*halfWidth+norm.x*kickOut,the0P.y+axis.y*halfWidth+norm.y*kickOut);
			shapePath.lineTo(the0P.x+axis.x*halfWidth+norm.x*halfWidth,the0P.y+axis.y*halfWidth+norm.y*halfWidth);
			shapePath.lineTo(the0P.x+axis.x*halfWidth+axis.x*kickOut+norm.x*halfWidth,the0P.y+axis.y*halfWidth+axis.y*kickOut+norm.y*halfWidth);
			shapePath.lineTo(the0P.x+axis.x*halfWidth+axis.x*kickOut-norm.x*halfWidth,the0P.y+axis.y*halfWidth+axis.y*kickOut-norm.y*halfWidth);
			shapePath.lineTo(the0P.x+axis.x*halfWidth-norm.x*halfWidth,the0P.y+axis.y*halfWidth-norm.y*halfWidth);
			shapePath.lineTo(the0P.x+axis.x*halfWidth-norm.x*kickOut,the0P.y+axis.y*halfWidth-norm.y*kickOut);
			shapePath.lineTo(the0P.x-axis.x*halfWidth-norm.x*kickOut,the0P.y-axis.y*halfWidth-norm.y*kickOut);
			shapePath.lineTo(the0P.x-axis.x*halfWidth-norm.x*halfWidth,the0P.y-axis.y*halfWidth-norm.y*halfWidth);
			shapePath.lineTo(the0P.x-axis.x*halfWidth-axis.x*kickOut-norm.x*halfWidth,the0P.y-axis.y*halfWidth-axis.y*kickOut-norm.y*halfWidth);
			shapePath.lineTo(the0P.x-axis.x*halfWidth-axis.x*kickOut+norm.x*halfWidth,the0P.y-axis.y*halfWidth-axis.y*kickOut+norm.y*halfWidth);
			shapePath.lineTo(the0P.x-axis.x*halfWidth+norm.x*halfWidth,the0P.y-axis.y*halfWidth+norm.y*halfWidth);
			shapePath.lineTo(the0P.x-axis.x*halfWidth+norm.x*kickOut,the0P.y-axis.y*halfWidth+norm.y*kickOut);

			shapePath.moveTo(the1P.x-axis.x*halfWidth+norm.x*kickOut,the1P.y-axis.y*halfWidth+norm.y*kickOut);
			shapePath.lineTo(the1P.x+axis.x*halfWidth+norm.x*kickOut,the1P.y+axis.y*halfWidth+norm.y*kickOut);
			shapePath.lineTo(the1P.x+axis.x*halfWidth+norm.x*halfWidth,the1P.y+axis.y*halfWidth+norm.y*halfWidth);
			shapePath.lineTo(the1P.x+axis.x*halfWidth+axis.x*kickOut+norm.x*halfWidth,the1P.y+axis.y*halfWidth+axis.y*kickOut+norm.y*halfWidth);
			shapePath.lineTo(the1P.x+axis.x*halfWidth+axis.x*kickOut-norm.x*halfWidth,the1P.y+axis.y*halfWidth+axis.y*kickOut-norm.y*halfWidth);
			shapePath.lineTo(the1P.x+axis.x*halfWidth-norm.x*halfWidth,the1P.y+axis.y*halfWidth-norm.y*halfWidth);
			shapePath.lineTo(the1P.x+axis.x*halfWidth-norm.x*kickOut,the1P.y+axis.y*halfWidth-norm.y*kickOut);
			shapePath.lineTo(the1P.x-axis.x*halfWidth-norm.x*kickOut,the1P.y-axis.y*halfWidth-norm.y*kickOut);
			shapePath.lineTo(the1P.x-axis.x*halfWidth-norm.x*halfWidth,the1P.y-axis.y*halfWidth-norm.y*halfWidth);
			shapePath.lineTo(the1P.x-axis.x*halfWidth-axis.x*kickOut-norm.x*halfWidth,the1P.y-axis.y*halfWidth-axis.y*kickOut-norm.y*halfWidth);
			shapePath.lineTo(the1P.x-axis.x*halfWidth-axis.x*kickOut+norm.x*halfWidth,the1P.y-axis.y*halfWidth-axis.y*kickOut+norm.y*halfWidth);
			shapePath.lineTo(the1P.x-axis.x*halfWidth+norm.x*halfWidth,the1P.y-axis.y*halfWidth+norm.y*halfWidth);
			shapePath.lineTo(the1P.x-axis.x*halfWidth+norm.x*kickOut,the1P.y-axis.y*halfWidth+norm.y*kickOut);

			addExtensionLines(p0,p1,axis,arrowLength);
		}
	}

	/**
	 * Broken tick-ended style. With style 0 each tick outline includes its shaft half up to the
	 * gap end; otherwise the tick rectangles stand alone with dashed halves.
	 */
	private void drawStyleTwoArrow(Point p0, Point p1)
	{
		Point the0P=new Point(startPoint);
		Point the1P=new Point(endPoint);

		the0P.scale(viewScale,viewScale);
		the1P.scale(viewScale,viewScale);

		the0P.transform(viewMatrix);
		the1P.transform(viewMatrix);

		axis.set(the1P.x-the0P.x,the1P.y-the0P.y);
		float len=axis.length();
		if(len<0.0001f) return;		//Usually happens during creation
    	axis.divide(len,len);	//Unit vector, gives the axis

		float mw_2=Primitive.lineScale*density;	//Line width in display pixels

		float arrowDepth=28*mw_2;
		float kickOut=16*mw_2;
		Point norm=Point.of(axis.y,-axis.x);
		float halfWidth=mw_2*3.5f;

		if(0 == arrowStyle)
		{
			shapePath.moveTo(the0P.x-axis.x*halfWidth+norm.x*kickOut,the0P.y-axis.y*halfWidth+norm.y*kickOut);
			shapePath.lineTo(the0P.x+axis.x*halfWidth+norm.x*kickOut,the0P.y+axis.y*halfWidth+norm.y*kickOut);
			shapePath.lineTo(the0P.x+axis.x*halfWidth+norm.x*halfWidth,the0P.y+axis.y*halfWidth+norm.y*halfWidth);
			shapePath.lineTo(p0.x+norm.x*halfWidth,p0.y+norm.y*halfWidth);
			shapePath.lineTo(p0.x-norm.x*halfWidth,p0.y-norm.y*halfWidth);
			shapePath.lineTo(the0P.x+axis.x*halfWidth-norm.x*halfWidth,the0P.y+axis.y*halfWidth-norm.y*halfWidth);
			shapePath.lineTo(the0P.x+axis.x*halfWidth-norm.x*kickOut,the0P.y+axis.y*halfWidth-norm.y*kickOut);
			shapePath.lineTo(the0P.x-axis.x*halfWidth-norm.x*kickOut,the0P.y-axis.y*halfWidth-norm.y*kickOut);
			shapePath.lineTo(the0P.x-axis.x*halfWidth+norm.x*kickOut,the0P.y-axis.y*halfWidth+norm.y*kickOut);

			shapePath.moveTo(the1P.x-axis.x*halfWidth+norm.x*kickOut,the1P.y-axis.y*halfWidth+norm.y*kickOut);
			shapePath.lineTo(the1P.x+axis.x*halfWidth+norm.x*kickOut,the1P.y+axis.y*halfWidth+norm.y*kickOut);
			shapePath.lineTo(the1P.x+axis.x*halfWidth-norm.x*kickOut,the1P.y+axis.y*halfWidth-norm.y*kickOut);
			shapePath.lineTo(the1P.x-axis.x*halfWidth-norm.x*kickOut,the1P.y-axis.y*halfWidth-norm.y*kickOut);
			shapePath.lineTo(the1P.x-axis.x*halfWidth-norm.x*halfWidth,the1P.y-axis.y*halfWidth-norm.y*halfWidth);
			shapePath.lineTo(p1.x-norm.x*halfWidth,p1.y-norm.y*halfWidth);
			shapePath.lineTo(p1.x+norm.x*halfWidth,p1.y+norm.y*halfWidth);
			shapePath.lineTo(the1P.x-axis.x*halfWidth+norm.x*halfWidth,the1P.y-axis.y*halfWidth+norm.y*halfWidth);
			shapePath.lineTo(the1P.x-axis.x*halfWidth+norm.x*kickOut,the1P.y-axis.y*halfWidth+norm.y*kickOut);
		}
		else
		{
			shapePath.moveTo(the0P.x-axis.x*halfWidth+norm.x*kickOut,the0P.y-axis.y*halfWidth+norm.y*kickOut);
			shapePath.lineTo(the0P.x+axis.x*halfWidth+norm.x*kickOut,the0P.y+axis.y*halfWidth+norm.y*kickOut);
			shapePath.lineTo(the0P.x+axis.x*halfWidth-norm.x*kickOut,the0P.y+axis.y*halfWidth-norm.y*kickOut);
			shapePath.lineTo(the0P.x-axis.x*halfWidth-norm.x*kickOut,the0P.y-axis.y*halfWidth-norm.y*kickOut);
			shapePath.lineTo(the0P.x-axis.x*halfWidth+norm.x*kickOut,the0P.y-axis.y*halfWidth+norm.y*kickOut);

			shapePath.moveTo(the1P.x-axis.x*halfWidth+norm.x*kickOut,the1P.y-axis.y*halfWidth+norm.y*kickOut);
			shapePath.lineTo(the1P.x+axis.x*halfWidth+norm.x*kickOut,the1P.y+axis.y*halfWidth+norm.y*kickOut);
			shapePath.lineTo(the1P.x+axis.x*halfWidth-norm.x*kickOut,the1P.y+axis.y*halfWidth-norm.y*kickOut);
			shapePath.lineTo(the1P.x-axis.x*halfWidth-norm.x*kickOut,the1P.y-axis.y*halfWidth-norm.y*kickOut);
			shapePath.lineTo(the1P.x-axis.x*halfWidth+norm.x*kickOut,the1P.y-axis.y*halfWidth+norm.y*kickOut);

			addExtensionLines(p0,p1,axis,arrowDepth);
		}
	}

	/**
	 * Broken outside-head style. Each end outline starts at the outer barb, runs along its shaft
	 * half to the gap end and closes through the other barb.
	 */
	private void drawStyleOneArrow(Point p0,Point p1)
	{
		Point the0P=new Point(startPoint);
		Point the1P=new Point(endPoint);

		the0P.scale(viewScale,viewScale);
		the1P.scale(viewScale,viewScale);

		the0P.transform(viewMatrix);
		the1P.transform(viewMatrix);

		axis.set(the1P.x-the0P.x,the1P.y-the0P.y);
		float len=axis.length();
		if(len<0.0001f) return;		//Usually happens during creation
    	axis.divide(len,len);	//Unit vector, gives the axis

		float mw_2=Primitive.lineScale*density;			//Line width in display pixels

		float arrowDepth=18.666666f*mw_2;		//Depth of the arrow's peak
		float kickOut=11*mw_2;
		Point norm=Point.of(axis.y,-axis.x);
		float halfWidth=mw_2*3.5f;

		if(0 == this.arrowStyle)
		{
			shapePath.moveTo(the0P.x-axis.x*arrowDepth+norm.x*kickOut,the0P.y-axis.y*arrowDepth+norm.y*kickOut);
			shapePath.lineTo(the0P.x+norm.x*halfWidth,the0P.y+norm.y*halfWidth);
			shapePath.lineTo(p0.x+norm.x*halfWidth,p0.y+norm.y*halfWidth);
			shapePath.lineTo(p0.x-norm.x*halfWidth,p0.y-norm.y*halfWidth);
			shapePath.lineTo(the0P.x-norm.x*halfWidth,the0P.y-norm.y*halfWidth);
			shapePath.lineTo(the0P.x-axis.x*arrowDepth-norm.x*kickOut,the0P.y-axis.y*arrowDepth-norm.y*kickOut);		//The corners
			shapePath.lineTo(the0P.x-axis.x*arrowDepth+norm.x*kickOut,the0P.y-axis.y*arrowDepth+norm.y*kickOut);

			shapePath.moveTo(the1P.x+axis.x*arrowDepth+norm.x*kickOut,the1P.y+axis.y*arrowDepth+norm.y*kickOut);
			shapePath.lineTo(the1P.x+norm.x*halfWidth,the1P.y+norm.y*halfWidth);
			shapePath.lineTo(p1.x+norm.x*halfWidth,p1.y+norm.y*halfWidth);
			shapePath.lineTo(p1.x-norm.x*halfWidth,p1.y-norm.y*halfWidth);
			shapePath.lineTo(the1P.x-norm.x*halfWidth,the1P.y-norm.y*halfWidth);
			shapePath.lineTo(the1P.x+axis.x*arrowDepth-norm.x*kickOut,the1P.y+axis.y*arrowDepth-norm.y*kickOut);		//The corners
			shapePath.lineTo(the1P.x+axis.x*arrowDepth+norm.x*kickOut,the1P.y+axis.y*arrowDepth+norm.y*kickOut);
		}
		else
		{
			shapePath.moveTo(the0P.x,the0P.y);
			shapePath.lineTo(the0P.x-axis.x*arrowDepth+norm.x*kickOut,the0P.y-axis.y*arrowDepth+norm.y*kickOut);
			shapePath.lineTo(the0P.x-axis.x*arrowDepth-norm.x*kickOut,the0P.y-axis.y*arrowDepth-norm.y*kickOut);
			shapePath.lineTo(the0P.x,the0P.y);

			shapePath.moveTo(the1P.x,the1P.y);
			shapePath.lineTo(the1P.x+axis.x*arrowDepth+norm.x*kickOut,the1P.y+axis.y*arrowDepth+norm.y*kickOut);
			shapePath.lineTo(the1P.x+axis.x*arrowDepth-norm.x*kickOut,the1P.y+axis.y*arrowDepth-norm.y*kickOut);
			shapePath.lineTo(the1P.x,the1P.y);

			addExtensionLines(p0,p1,axis,arrowDepth);
		}
	}

	/**
	 * Type 0 and any value without its own case fall to the default arrows, the same as in
	 * drawEnds.
	 */
	private void drawByLineType(Point p0,Point p1)	//Draws the ends with the line broken around the measure
	{
		switch(lineType)
		{
			case 6:
				drawStyleSixArrow(p0,p1);
				break;
			case 5:
				drawStyleFiveArrow(p0,p1);
				break;
			case 4:
				drawStyleFourArrow(p0,p1);
				break;
			case 3:
				drawStyleThreeArrow(p0,p1);
				break;
			case 2:
				drawStyleTwoArrow(p0,p1);
				break;
			case 1:
				drawStyleOneArrow(p0,p1);
			break;
			default:
				drawDefaultArrow(p0,p1);
				break;
		}
	}

	/**
	 * Each type has one routine here and a matching routine in drawByLineType; a new line type
	 * needs cases in both switches.
	 */
	private void drawEnds()	//Draws the ends with an unbroken line
	{
		switch(lineType)
		{
			case 6:
				drawStyleSixEnds();
				break;
			case 5:
				drawStyleFiveEnds();
				break;
			case 4:
				drawStyleFourEnds();
				break;
			case 3:
				drawStyleThreeEnds();
				break;
			case 2:
				drawStyleTwoEnds();
				break;
			case 1:
				drawStyleOneEnds();
				break;
			default:
				drawDefaultEnds();
				break;
		}
	}

    /**
     * Only paints paths built by an earlier layout; nothing is recomputed here. Widths are set per
     * frame from the current lineScale and density.
     */
    @Override
    public void draw(int curColor,int edgeColor,Boolean isSelected,Canvas paper)
    {
    	float mw_2=Primitive.lineScale*density;	//Line width in display pixels

    	edgePaint.setColor(edgeColor);
		// setColor also replaces the alpha channel, so the setAlpha calls below must come after
		// the colors to apply the shared transparency.
		edgePaint.setStrokeWidth(.4f*mw_2);		//Outer stroke
		fillPaint.setColor(curColor);
		dimensionEdgePaint.setStrokeWidth(7*mw_2);
    	dimensionEdgePaint.setColor(edgeColor);
    	dimensionPaint.setStrokeWidth(mw_2*6);
    	dimensionPaint.setColor(curColor);

		edgePaint.setAlpha(Primitive.alpha);
		fillPaint.setAlpha(Primitive.alpha);
		dimensionEdgePaint.setAlpha(Primitive.alpha);
		dimensionPaint.setAlpha(Primitive.alpha);

		// The label is painted first, so the end shapes and dashed strokes are drawn over it.
		if(measure!=null)
		{
			measure.setColors(curColor,edgeColor);
		    measure.draw(paper);
		}

    	// Fill and then edge for the solid shapes; wide edge stroke and then narrower color stroke
    	// for the dashes, which gives the dashes their border.
    	paper.drawPath(shapePath,fillPaint);
    	paper.drawPath(shapePath,edgePaint);
    	paper.drawPath(dimensionPath,dimensionEdgePaint);
    	paper.drawPath(dimensionPath,dimensionPaint);

    	// Handle circles appear only on a selected line, and not while it is still being created.
    	if(isSelected&&!isCreating)
    	{	paper.drawPath(handlePath,Primitive.handleOutlinePaint); paper.drawPath(handlePath,Primitive.handlePaint);	} //Handle circles
	}
}
