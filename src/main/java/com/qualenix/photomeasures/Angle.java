package com.qualenix.photomeasures;

import com.qualenix.utils.XmlElement;

public class Angle extends Primitive
{
	public Angle(int id)
	{
		super(id);
	}

	public Angle(XmlElement e)
	{
		super(e);
	}
}
