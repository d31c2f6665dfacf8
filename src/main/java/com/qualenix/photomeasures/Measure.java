package com.qualenix.photomeasures;

import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;

import com.qualenix.utils.Point;
import com.qualenix.utils.XmlElement;

public class Measure implements Parcelable
{
	public static final Parcelable.Creator<Measure> CREATOR = new MeasureCreator();

	public String text="?";
	public int unitType;
	public int placement=1;
	public Point textSize=Point.of(0,0);
	public Point center=Point.of(0,0);
	public Path labelPath=new Path();
	public boolean isStacked;
	public boolean stackingEnabled;

	public Measure()
	{ }

	public Measure(Parcel p)
	{
		text=p.readString();
		unitType=p.readInt();
		placement=p.readInt();
	}

	public Measure(XmlElement e)
	{ }

	public void setCenter(Point c)
	{ }

	public void computeExtension(Point p0,Point p1,Point mid,Point outStart,Point outEnd)
	{ }

	public void placeLeft(Point p)
	{ }

	public void placeRight(Point p)
	{ }

	public void placeRotated(Point c,float angle)
	{ }

	public void refreshBounds()
	{ }

	public void setColors(int fill,int edge)
	{ }

	public void draw(Canvas c)
	{ }

	public void saveToXml(XmlElement e)
	{ }

	@Override
	public void writeToParcel(Parcel p,int flags)
	{
		p.writeString(text);
		p.writeInt(unitType);
		p.writeInt(placement);
	}

	@Override
	public int describeContents()
	{ return 0; }
}
