/*
 * Parcelable creator that rebuilds Arrow objects through Arrow's Parcel constructor and allocates
 * Arrow arrays.
 */
package com.qualenix.photomeasures;

import android.os.Parcel;
import android.os.Parcelable;

final class ArrowCreator implements Parcelable.Creator<Arrow> {
    @Override
    public Arrow createFromParcel(Parcel p) {
        return new Arrow(p);
    }

    @Override
    public Arrow[] newArray(int size) {
        return new Arrow[size];
    }
}
