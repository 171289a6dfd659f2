/*
 * Lets Android rebuild a VibrateType from a parcel through its parcel constructor and allocate
 * typed arrays of it.
 */
package tiny.lib.misc.preference;

import android.os.Parcel;
import android.os.Parcelable;

final class VibrateTypeCreator implements Parcelable.Creator {
	public final Object createFromParcel(Parcel parcel) {
		return new VibrateType(parcel);
	}

	public final Object[] newArray(int size) {
		return new VibrateType[size];
	}
}
