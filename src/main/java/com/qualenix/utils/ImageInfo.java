/*
 * Parcels an image's orientation and inverted flag as two ints, with the orientation as its
 * ordinal. An ordinal that is out of range when read keeps UIImageOrientationUp instead of
 * failing.
 */
package com.qualenix.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageInfo implements Parcelable {

	public ImageOrientation orientation = ImageOrientation.UIImageOrientationUp;
	public boolean inverted = false;

	public static final Parcelable.Creator<ImageInfo> CREATOR = new ImageInfoCreator();

	public ImageInfo() {
	}

	ImageInfo(Parcel p) {
		int o = p.readInt();
		if (o >= 0 && o < ImageOrientation.values().length) {
			orientation = ImageOrientation.values()[o];
		}
		// Any nonzero int reads as true.
		inverted = p.readInt() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeInt(orientation.getValue());
		p.writeInt(inverted ? 1 : 0);
	}
}
