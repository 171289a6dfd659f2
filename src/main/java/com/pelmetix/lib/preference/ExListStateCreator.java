/*
 * Parcelable creator that rebuilds ExListPreference.SavedState from a parcel and allocates typed
 * arrays of it.
 */
package com.pelmetix.lib.preference;

import android.os.Parcel;
import android.os.Parcelable;

final class ExListStateCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        return new ExListPreference.SavedState(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ExListPreference.SavedState[size];
    }
}
