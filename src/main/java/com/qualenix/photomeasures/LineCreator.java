/*
 * Parcelable creator that rebuilds Line objects from a Parcel and allocates Line arrays.
 */
package com.qualenix.photomeasures;

import android.os.Parcel;
import android.os.Parcelable;

final class LineCreator implements Parcelable.Creator<Line> {
    @Override
    public Line createFromParcel(Parcel p) {
        return new Line(p);
    }

    @Override
    public Line[] newArray(int size) {
        return new Line[size];
    }
}
