/*
 * Rebuilds a Primitive through its Parcel constructor and allocates typed arrays for Parcelable
 * unmarshalling.
 */
package com.qualenix.photomeasures;

import android.os.Parcel;
import android.os.Parcelable;

final class PrimitiveCreator implements Parcelable.Creator<Primitive> {
	@Override
	public Primitive createFromParcel(Parcel source) {
		return new Primitive(source);
	}

	@Override
	public Primitive[] newArray(int size) {
		return new Primitive[size];
	}
}
