package com.qualenix.photomeasures;

import com.qualenix.utils.XmlElement;

public class Text extends Primitive
{
	public Text(int id)
	{
		super(id);
	}

	public Text(XmlElement e)
	{
		super(e);
	}
}
