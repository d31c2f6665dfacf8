/*
 * Parcelable creator that rebuilds ImageInfo objects from a Parcel and allocates typed ImageInfo
 * arrays.
 */
package com.qualenix.utils;

import android.os.Parcel;
import android.os.Parcelable;

final class ImageInfoCreator implements Parcelable.Creator<ImageInfo> {
	@Override
	public ImageInfo createFromParcel(Parcel source) {
		return new ImageInfo(source);
	}
	
	@Override
	public ImageInfo[] newArray(int size) {
		return new ImageInfo[size];
	}
}
