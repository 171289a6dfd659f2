/*
 * Parcelable creator that rebuilds IntListPreference.SavedState from a parcel and allocates typed
 * arrays of it.
 */
package com.pelmetix.lib.preference;

import android.os.Parcel;
import android.os.Parcelable;

final class IntListStateCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        return new IntListPreference.SavedState(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new IntListPreference.SavedState[size];
    }
}
