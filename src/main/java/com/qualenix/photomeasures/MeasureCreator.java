/*
 * Parcelable creator that rebuilds Measure objects from a Parcel and allocates Measure arrays.
 */
package com.qualenix.photomeasures;

import android.os.Parcel;
import android.os.Parcelable;

final class MeasureCreator implements Parcelable.Creator<Measure> {
    @Override
    public Measure createFromParcel(Parcel p) {
        return new Measure(p);
    }

    @Override
    public Measure[] newArray(int size) {
        return new Measure[size];
    }
}
