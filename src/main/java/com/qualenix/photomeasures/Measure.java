/*
 * Holds a primitive's label: its text, unit code and placement. label() builds the shown string
 * with a unit suffix or prefix symbol. refreshBounds sets the font size and measures the label box
 * in target pixels, and a placement call then turns the string into a glyph path centred on a
 * point, optionally rotated. refreshBounds must therefore run after a text, font or density change
 * and before placement. Only text, unit and placement are saved; geometry is rebuilt.
 */
package com.qualenix.photomeasures;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;

import com.qualenix.utils.Point;
import com.qualenix.utils.XmlElement;

public class Measure implements Parcelable
{
	public static final Parcelable.Creator<Measure> CREATOR = new MeasureCreator();

	//Unit codes: 0 none, 1 mm, 2 cm, 3 m, 9 km, 4 ft, 5 in, 6 ft-in, 7 yd, 8 degrees, 10 diameter, 11 arc
	private static final String[] suffixes={""," mm"," cm"," m","'","\"",""," yd","\u00BA"," km","",""};

	public String text="?";
	public int unitType;
	public int placement=1;
	public Point textSize=Point.of(0,0);		//Label box in target pixels
	public Point center=Point.of(0,0);
	public Path labelPath=new Path();
	public boolean isStacked;
	public boolean stackingEnabled;
	private Paint fillPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint edgePaint=new Paint(Paint.ANTI_ALIAS_FLAG);

	public Measure()
	{
		// New measures start with the last unit the user saved.
		unitType=AppSettings.getUnit();
		initPaints();
	}

	public Measure(Parcel p)
	{
		text=p.readString();
		unitType=p.readInt();
		placement=p.readInt();
		initPaints();
	}

	public Measure(XmlElement e)
	{
		text=e.getString("T");
		if(text==null)
			text="?";
		unitType=e.getInt("U");
		placement=e.getInt("PL");
		initPaints();
	}

	private void initPaints()
	{
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setTypeface(Typeface.DEFAULT_BOLD);
		edgePaint.setStyle(Paint.Style.STROKE);
		edgePaint.setStrokeJoin(Paint.Join.ROUND);
		refreshBounds();
	}

	//The text the drawing shows: the value with its unit
	String label()
	{
		if(text.equals("?"))
			return text;
		if(10==unitType)
			return "\u2300"+text;
		if(11==unitType)
			return "\u25E0"+text;
		// Code 0 and codes outside the table show the bare text.
		if(unitType>0 && unitType<suffixes.length)
			return text+suffixes[unitType];
		return text;
	}

	public void refreshBounds()
	{
		// The text size is the shared font size times density over 3; the box adds 0.4 of a line
		// height of padding, so text 100 wide with a line height of 30 gives a 112 by 30 box.
		fillPaint.setTextSize(Primitive.getFontSize()*Primitive.density/3);
		Paint.FontMetrics fm=fillPaint.getFontMetrics();
		float h=fm.descent-fm.ascent;
		textSize.set(fillPaint.measureText(label())+h*.4f,h);
	}

	public void setCenter(Point c)
	{
		center.setTo(c);
		layoutLabel(0);
	}

	//Where the line breaks around the label, on each side of mid along p0-p1
	public void computeExtension(Point p0,Point p1,Point mid,Point outStart,Point outEnd)
	{
		Point a=Point.of(p1.x-p0.x,p1.y-p0.y);
		float len=a.length();
		if(len<0.0001f)
		{
			outStart.setTo(mid);
			outEnd.setTo(mid);
			return;
		}
		a.divide(len,len);

		// half is the distance from the centre to the box edge along the line, plus a margin of
		// 15% of the box height; for a horizontal line through a 112 by 30 box, that is 56 + 4.5 =
		// 60.5.
		float half=Math.min(Math.abs(a.x)<0.0001f?Float.MAX_VALUE:textSize.x/2/Math.abs(a.x),
				Math.abs(a.y)<0.0001f?Float.MAX_VALUE:textSize.y/2/Math.abs(a.y))+textSize.y*.15f;
		outStart.set(mid.x-a.x*half,mid.y-a.y*half);
		outEnd.set(mid.x+a.x*half,mid.y+a.y*half);
	}

	/**
	 * Puts the right edge of the label box at p; placeRight puts the left edge there.
	 */
	public void placeLeft(Point p)
	{
		center.set(p.x-textSize.x/2,p.y);
		layoutLabel(0);
	}

	public void placeRight(Point p)
	{
		center.set(p.x+textSize.x/2,p.y);
		layoutLabel(0);
	}

	public void placeRotated(Point c,float angle)
	{
		center.setTo(c);
		layoutLabel(angle);
	}

	private void layoutLabel(float angle)
	{
		String s=label();
		Paint.FontMetrics fm=fillPaint.getFontMetrics();
		labelPath.reset();
		// The offsets centre the glyphs on the origin, because ascent is negative and
		// -(ascent+descent)/2 moves the baseline down by half the glyph height.
		fillPaint.getTextPath(s,0,s.length(),-fillPaint.measureText(s)/2,-(fm.ascent+fm.descent)/2,labelPath);

		Matrix m=new Matrix();
		// Rotation comes before translation so the label turns about its own centre; angle is in
		// radians.
		m.postRotate((float)Math.toDegrees(angle));
		m.postTranslate(center.x,center.y);
		labelPath.transform(m);
	}

	public void setColors(int fill,int edge)
	{
		fillPaint.setColor(fill);
		edgePaint.setColor(edge);
		// The outline width scales with the text, at 12% of the box height.
		edgePaint.setStrokeWidth(textSize.y*.12f);
		fillPaint.setAlpha(Primitive.alpha);
		edgePaint.setAlpha(Primitive.alpha);
	}

	public void draw(Canvas c)
	{
		c.drawPath(labelPath,edgePaint);
		c.drawPath(labelPath,fillPaint);
	}

	public void saveToXml(XmlElement e)
	{
		e.putString(text,"T");
		e.putInt(unitType,"U");
		e.putInt(placement,"PL");
	}

	@Override
	public void writeToParcel(Parcel p,int flags)
	{
		// Order must match the Parcel constructor: text, unit, placement.
		p.writeString(text);
		p.writeInt(unitType);
		p.writeInt(placement);
	}

	@Override
	public int describeContents()
	{ return 0; }
}
