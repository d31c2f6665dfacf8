package com.qualenix.photomeasures;

import android.os.Parcel;
import android.os.Parcelable;

public class Arrow implements Parcelable
{
	public static final Parcelable.Creator<Arrow> CREATOR = new ArrowCreator();

	public Arrow(Parcel p)
	{ }

	@Override
	public void writeToParcel(Parcel p,int flags)
	{ }

	@Override
	public int describeContents()
	{ return 0; }
}
