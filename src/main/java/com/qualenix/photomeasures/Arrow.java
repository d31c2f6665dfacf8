package com.qualenix.photomeasures;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;

import com.qualenix.utils.Point;
import com.qualenix.utils.XmlElement;

//The leader of a text note: from the note to the point it shows
public class Arrow implements Parcelable
{
	public static final Parcelable.Creator<Arrow> CREATOR = new ArrowCreator();

	public Point tip;		//Model coordinates
	Path path=new Path();

	public Arrow(Point tip)
	{
		this.tip=new Point(tip);
	}

	public Arrow(Parcel p)
	{
		tip=Point.of(p.readFloat(),p.readFloat());
	}

	public Arrow(XmlElement e)
	{
		tip=Point.of(e.getFloat("P.x"),e.getFloat("P.y"));
	}

	//Lays the arrow out in target pixels, from the edge of a box of the given size around from
	void layout(Point from,Point to,Point boxSize,float width)
	{
		path.reset();

		Point axis=Point.of(to.x-from.x,to.y-from.y);
		float len=axis.length();
		if(len<0.0001f) return;
		axis.divide(len,len);

		float start=Math.min(Math.abs(axis.x)<0.0001f?Float.MAX_VALUE:boxSize.x/2/Math.abs(axis.x),
				Math.abs(axis.y)<0.0001f?Float.MAX_VALUE:boxSize.y/2/Math.abs(axis.y));
		float headLength=width*6;
		if(len-start<headLength) return;		//The tip is under the note

		Point norm=Point.of(axis.y,-axis.x);
		Point s=Point.of(from.x+axis.x*start,from.y+axis.y*start);
		Point h=Point.of(to.x-axis.x*headLength,to.y-axis.y*headLength);
		float half=width/2;

		path.moveTo(s.x+norm.x*half,s.y+norm.y*half);
		path.lineTo(h.x+norm.x*half,h.y+norm.y*half);
		path.lineTo(h.x+norm.x*width*2,h.y+norm.y*width*2);
		path.lineTo(to.x,to.y);
		path.lineTo(h.x-norm.x*width*2,h.y-norm.y*width*2);
		path.lineTo(h.x-norm.x*half,h.y-norm.y*half);
		path.lineTo(s.x-norm.x*half,s.y-norm.y*half);
		path.close();
	}

	void draw(Canvas c,Paint fill,Paint edge)
	{
		c.drawPath(path,fill);
		c.drawPath(path,edge);
	}

	public void saveToXml(XmlElement e)
	{
		e.putFloat(tip.x,"P.x");	e.putFloat(tip.y,"P.y");
	}

	@Override
	public void writeToParcel(Parcel p,int flags)
	{
		p.writeFloat(tip.x);	p.writeFloat(tip.y);
	}

	@Override
	public int describeContents()
	{ return 0; }
}
