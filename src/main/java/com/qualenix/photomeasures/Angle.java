/*
 * Models an angle as a vertex (startPoint) and two arm ends, drawn as two strokes meeting at the
 * vertex, with an arc between them and a label on the bisector. While the shape is first drawn,
 * dragEndPoint places the first arm and puts the second arm 60 degrees away from it. Later edits
 * go through grabHandle, which picks one of the three points for the inherited dragTo to move, or
 * through moveTo, which shifts all three points. updateMeasure rebuilds the cached paths in target
 * pixels only when needsLayout is set, and draw strokes those cached paths. Parcel and XML state
 * extends the base record of id and vertex.
 */
package com.qualenix.photomeasures;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Parcel;

import com.qualenix.utils.GeometryUtils;
import com.qualenix.utils.LayoutDimens;
import com.qualenix.utils.Point;
import com.qualenix.utils.XmlElement;

//Two arms from a vertex (startPoint), an arc between them and a label
public class Angle extends Primitive
{
	protected Point endPoint;		//End of the first arm
	protected Point secondPoint;	//End of the second arm
	/**
	 * Holds the label text and its unit code, laid out by updateMeasure and edited through
	 * openLabelEditor.
	 */
	protected Measure measure;

	public Angle(int id)
	{
		super(id);

		endPoint=Point.of(0,0);
		secondPoint=Point.of(0,0);
		measure=new Measure();
		// Unit code 8 is degrees in the Measure unit table; it replaces the default unit that the
		// Measure constructor reads from the app settings.
		measure.unitType=8;

		initPaints();
	}

	/**
	 * super(p) calls the overridden readFromParcel, so endPoint, secondPoint and measure are
	 * filled before this body runs; giving these fields initializers would overwrite the values
	 * read from the parcel.
	 */
	public Angle(Parcel p)
	{
		super(p);
		initPaints();
	}

	public Angle(XmlElement e)
	{
		super(e);

		endPoint=Point.of(e.getFloat("P1.x"),e.getFloat("P1.y"));
		secondPoint=Point.of(e.getFloat("P2.x"),e.getFloat("P2.y"));

		// When the XML has no Measure child, the new Measure takes its unit from the app settings,
		// not 8.
		measure=(Measure)e.getChild("Measure");
		if(measure==null)
			measure=new Measure();

		initPaints();
	}

	/**
	 * Round caps on both paints let the wider edge stroke show as a rim around the ends of the
	 * arms.
	 */
	private void initPaints()
	{
		fillPaint.setStyle(Paint.Style.STROKE);		//Arms and arc are strokes
		fillPaint.setStrokeCap(Paint.Cap.ROUND);
		edgePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	//While it is drawn the second arm follows the first, 60 degrees away
	@Override
	public void dragEndPoint(Point p)
	{
		endPoint.setTo(p);

		// Rotates the first arm by -60 degrees about the vertex; for a vertex at (0,0) and
		// p=(10,0), the second arm ends at (5,-8.66), which is above the first arm on a y-down
		// screen.
		double a=-Math.PI/3;
		float dx=p.x-startPoint.x,dy=p.y-startPoint.y;
		secondPoint.set(startPoint.x+(float)(dx*Math.cos(a)-dy*Math.sin(a)),startPoint.y+(float)(dx*Math.sin(a)+dy*Math.cos(a)));

		needsLayout=true;
	}

	@Override
	public void moveTo(Point mp)
	{
		// The delta is measured from lastTouchPoint, so beginDrag must set it before the first
		// call; storing mp afterwards makes each later call move the shape only by the new finger
		// motion.
		float dx=mp.x-lastTouchPoint.x,dy=mp.y-lastTouchPoint.y;
		startPoint.set(startPoint.x+dx,startPoint.y+dy);
		endPoint.set(endPoint.x+dx,endPoint.y+dy);
		secondPoint.set(secondPoint.x+dx,secondPoint.y+dy);

		lastTouchPoint=mp;
		needsLayout=true;
	}

	@Override
	public Boolean grabHandle(Point p)
	{
		// zoom is target pixels per model unit, so dividing turns the touch radius into model
		// units; touchSize 30 at zoom 2 gives 22.5.
		float minDist=LayoutDimens.touchSize*1.5f/zoom;

		grabbedPoint=null;
		// Arm ends are tested before the vertex, so when points overlap the touch picks an arm
		// end.
		if(Point.distance(p,endPoint)<minDist)
			grabbedPoint=endPoint;
		else if(Point.distance(p,secondPoint)<minDist)
			grabbedPoint=secondPoint;
		else if(Point.distance(p,startPoint)<minDist)
			grabbedPoint=startPoint;

		if(grabbedPoint==null)
			return false;
		// Snaps the grabbed point onto the finger so the drag starts without a jump.
		grabbedPoint.setTo(p);
		return true;
	}

	@Override
	public Boolean hitTest(Point p)
	{
		// The arm test runs in model units, while the label test converts p to target pixels
		// inside labelContains.
		return distanceTo(p)<LayoutDimens.touchSize/zoom || isInsideMeasure(p);
	}

	@Override
	public float distanceTo(Point p)
	{
		return Math.min(GeometryUtils.distanceToSegment(p,startPoint,endPoint),GeometryUtils.distanceToSegment(p,startPoint,secondPoint));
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
		isCreating=false;
		measure.refreshBounds();
	}

	@Override
	public Boolean hasLength()
	{
		// Only the first arm is checked, so an angle with a zero-length second arm still counts as
		// having a length.
		return Point.distance(startPoint,endPoint)>.0001f;
	}

	@Override
	public float getLength()
	{
		return Point.distance(startPoint,endPoint);
	}

	@Override
	protected void updateMeasure()
	{
		// Layout is cached; callers set needsLayout whenever a point or the view changes.
		if(!needsLayout) return;
		needsLayout=false;

		shapePath.reset();
		handlePath.reset();
		measure.labelPath.reset();

		Point v=toTarget(startPoint);
		Point a=toTarget(endPoint);
		Point b=toTarget(secondPoint);

		shapePath.moveTo(a.x,a.y);
		shapePath.lineTo(v.x,v.y);
		shapePath.lineTo(b.x,b.y);

		handlePath.addCircle(v.x,v.y,LayoutDimens.handleRadius,Path.Direction.CW);
		handlePath.addCircle(a.x,a.y,LayoutDimens.handleRadius,Path.Direction.CW);
		handlePath.addCircle(b.x,b.y,LayoutDimens.handleRadius,Path.Direction.CW);

		float la=Point.distance(v,a),lb=Point.distance(v,b);
		// When an arm has no length, the arms and handles are kept, but no arc is drawn and the
		// label keeps its old position.
		if(la<0.0001f||lb<0.0001f) return;

		float start=(float)Math.toDegrees(Math.atan2(a.y-v.y,a.x-v.x));
		// The sweep is brought into (-180,180] so the arc spans the inner angle; from 170 to -170
		// degrees the raw sweep of -340 becomes 20.
		float sweep=(float)Math.toDegrees(Math.atan2(b.y-v.y,b.x-v.x))-start;
		if(sweep>180)
			sweep-=360;
		else if(sweep<=-180)
			sweep+=360;

		// The radius is half the shorter arm, capped at 40 density pixels, so the arc never
		// reaches past an arm end.
		float r=Math.min(Math.min(la,lb)/2,40*density);
		shapePath.addArc(new RectF(v.x-r,v.y-r,v.x+r,v.y+r),start,sweep);

		//Label outside the arc, on the bisector
		double mid=Math.toRadians(start+sweep/2);
		// The label centre sits beyond the arc by half the label's larger side plus a 4
		// density-pixel gap, so the box does not cover the arc.
		float d=r+Math.max(measure.textSize.x,measure.textSize.y)/2+4*density;
		measure.setCenter(Point.of(v.x+(float)Math.cos(mid)*d,v.y+(float)Math.sin(mid)*d));
	}

	@Override
	public void draw(int curColor,int edgeColor,Boolean isSelected,Canvas paper)
	{
		// The edge stroke is 3 units wide and the fill stroke 2 units, so the edge colour shows as
		// a border on each side.
		float mw_2=Primitive.lineScale*density;

		edgePaint.setColor(edgeColor);
		edgePaint.setStrokeWidth(3*mw_2);
		fillPaint.setColor(curColor);
		fillPaint.setStrokeWidth(2*mw_2);
		edgePaint.setAlpha(Primitive.alpha);
		fillPaint.setAlpha(Primitive.alpha);

		measure.setColors(curColor,edgeColor);
		// The label is painted first, so the arms and the arc are drawn over it.
		measure.draw(paper);

		paper.drawPath(shapePath,edgePaint);
		paper.drawPath(shapePath,fillPaint);

		// Handles stay hidden until updateBounds clears isCreating.
		if(isSelected&&!isCreating)
		{	paper.drawPath(handlePath,Primitive.handleOutlinePaint); paper.drawPath(handlePath,Primitive.handlePaint);	}
	}

	@Override
	public void writeToParcel(Parcel p,int flags)
	{
		super.writeToParcel(p,flags);

		// Write order must match readFromParcel: base fields, measure, first arm, second arm.
		p.writeParcelable(measure,flags);
		p.writeFloat(endPoint.x);	p.writeFloat(endPoint.y);
		p.writeFloat(secondPoint.x);	p.writeFloat(secondPoint.y);
	}

	@Override
	public void readFromParcel(Parcel p)
	{
		super.readFromParcel(p);

		measure=(Measure)p.readParcelable(Measure.class.getClassLoader());
		endPoint=Point.of(p.readFloat(),p.readFloat());
		secondPoint=Point.of(p.readFloat(),p.readFloat());
	}

	@Override
	public void saveToXml(XmlElement e)
	{
		super.saveToXml(e);

		// The P1 and P2 keys must match those read by the XML constructor.
		e.putFloat(endPoint.x,"P1.x");	e.putFloat(endPoint.y,"P1.y");
		e.putFloat(secondPoint.x,"P2.x");	e.putFloat(secondPoint.y,"P2.y");
		e.putChild(measure,"Measure");
	}
}
