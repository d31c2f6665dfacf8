/*
 * A note primitive: startPoint is the centre of the label and arrow.tip is the spot it points at.
 * During creation the tip stays where the drag began and dragEndPoint moves only the note, while
 * moveTo later shifts both by the same amount. updateMeasure lays out the label and arrow through
 * toTarget only when needsLayout is set, and draw paints from that layout. The label and arrow
 * travel as Parcelables and as XML children.
 */
package com.qualenix.photomeasures;

import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Parcel;

import com.qualenix.utils.GeometryUtils;
import com.qualenix.utils.LayoutDimens;
import com.qualenix.utils.Point;
import com.qualenix.utils.XmlElement;

//A note centred on startPoint, with an arrow to the place it is about
public class Text extends Primitive
{
	protected Measure measure;
	protected Arrow arrow;

	public Text(int id)
	{
		super(id);

		measure=new Measure();
		measure.unitType=0;
		arrow=new Arrow(startPoint);
	}

	public Text(Parcel p)
	{
		super(p);
	}

	public Text(XmlElement e)
	{
		super(e);

		// A missing Measure child, or one whose class can't be rebuilt, gives a fresh label;
		// unitType is not set to 0 on this path.
		measure=(Measure)e.getChild("Measure");
		if(measure==null)
			measure=new Measure();

		arrow=(Arrow)e.getChild("Arrow");
		if(arrow==null)
			arrow=new Arrow(startPoint);
	}

	//The arrow points where the drag starts, the note follows the finger
	@Override
	public void setStartPoint(Point p)
	{
		super.setStartPoint(p);
		arrow.tip.setTo(p);
	}

	@Override
	public void dragEndPoint(Point p)
	{
		startPoint.setTo(p);
		needsLayout=true;
	}

	@Override
	public void moveTo(Point mp)
	{
		// Deltas come from the previous touch: last (10,10) and touch (15,12) move both the note
		// and the tip by (5,2). The touch is then kept so the next call measures from here.
		float dx=mp.x-lastTouchPoint.x,dy=mp.y-lastTouchPoint.y;
		startPoint.set(startPoint.x+dx,startPoint.y+dy);
		arrow.tip.set(arrow.tip.x+dx,arrow.tip.y+dy);

		lastTouchPoint=mp;
		needsLayout=true;
	}

	//Only the tip: a touch on the note opens its editor or moves it
	@Override
	public Boolean grabHandle(Point p)
	{
		// The radius is 1.5 finger targets divided by zoom, so it keeps the same size on screen;
		// on a hit the tip jumps to the touch.
		if(Point.distance(p,arrow.tip)<LayoutDimens.touchSize*1.5f/zoom)
		{	grabbedPoint=arrow.tip;	grabbedPoint.setTo(p);	return true; }

		grabbedPoint=null;
		return false;
	}

	@Override
	public Boolean hitTest(Point p)
	{
		// A touch counts if it is on the label or within one finger target of the line from the
		// note to the tip.
		return isInsideMeasure(p) || distanceTo(p)<LayoutDimens.touchSize/zoom;
	}

	@Override
	public float distanceTo(Point p)
	{
		return GeometryUtils.distanceToSegment(p,startPoint,arrow.tip);
	}

	@Override
	public Boolean isInsideMeasure(Point p)
	{
		return labelContains(measure,p);
	}

	@Override
	public void openEditor(Editor e)
	{
		openLabelEditor(e,measure);
	}

	@Override
	public void updateBounds()
	{
		// Clearing isCreating here lets draw start showing the tip handle.
		isCreating=false;
		measure.refreshBounds();
	}

	//A note is kept even when its arrow has no length
	@Override
	public Boolean hasLength()
	{
		return true;
	}

	@Override
	public float getLength()
	{
		return Point.distance(startPoint,arrow.tip);
	}

	@Override
	protected void updateMeasure()
	{
		if(!needsLayout) return;
		needsLayout=false;

		Point note=toTarget(startPoint);
		Point tip=toTarget(arrow.tip);

		measure.setCenter(note);
		arrow.layout(note,tip,measure.textSize,Primitive.lineScale*density*2);

		handlePath.reset();
		handlePath.addCircle(tip.x,tip.y,LayoutDimens.handleRadius,Path.Direction.CW);
	}

	@Override
	public void draw(int curColor,int edgeColor,Boolean isSelected,Canvas paper)
	{
		float mw_2=Primitive.lineScale*density;

		edgePaint.setColor(edgeColor);
		edgePaint.setStrokeWidth(.4f*mw_2);
		fillPaint.setColor(curColor);
		edgePaint.setAlpha(Primitive.alpha);
		fillPaint.setAlpha(Primitive.alpha);

		measure.setColors(curColor,edgeColor);
		measure.draw(paper);
		arrow.draw(paper,fillPaint,edgePaint);

		if(isSelected&&!isCreating)
		{	paper.drawPath(handlePath,Primitive.handleOutlinePaint); paper.drawPath(handlePath,Primitive.handlePaint);	}
	}

	@Override
	public void writeToParcel(Parcel p,int flags)
	{
		super.writeToParcel(p,flags);

		p.writeParcelable(measure,flags);
		p.writeParcelable(arrow,flags);
	}

	@Override
	public void readFromParcel(Parcel p)
	{
		super.readFromParcel(p);

		measure=(Measure)p.readParcelable(Measure.class.getClassLoader());
		arrow=(Arrow)p.readParcelable(Arrow.class.getClassLoader());
	}

	@Override
	public void saveToXml(XmlElement e)
	{
		super.saveToXml(e);

		e.putChild(measure,"Measure");
		e.putChild(arrow,"Arrow");
	}
}
