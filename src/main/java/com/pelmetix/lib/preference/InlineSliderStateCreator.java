/*
 * Parcelable creator that rebuilds InlineSliderPreference.SavedState from a parcel and allocates
 * typed arrays of it.
 */
package com.pelmetix.lib.preference;

import android.os.Parcel;
import android.os.Parcelable;

final class InlineSliderStateCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        return new InlineSliderPreference.SavedState(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new InlineSliderPreference.SavedState[size];
    }
}
