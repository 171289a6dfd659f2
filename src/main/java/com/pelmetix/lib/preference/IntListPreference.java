/*
 * Turns android:entries and android:entryValues into a text array and an int array with matching
 * indexes, and shows the entries as a single-choice dialog. Opening the dialog preselects the
 * current value's index. On a positive close, the index in clickedIndex is mapped back to its int,
 * offered to the change listener and stored with setValue. A preference that is not persistent
 * keeps its value across instance-state saves in SavedState.
 */
package com.pelmetix.lib.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

/**
 * A list preference that stores an int: android:entries are the names shown, android:entryValues
 * the int stored for each (an integer-array, or a string-array of numbers). The summary shows the
 * name of the stored value.
 */
public class IntListPreference extends IntDialogPreference {

	/**
	 * The constructor reads this array by index: 0 is entries, 1 is entryValues.
	 */
	private static final int[] ATTRS = {android.R.attr.entries, android.R.attr.entryValues};

	private CharSequence[] entries;
	private int[] entryValues;

	/**
	 * Index tapped in the dialog; -1 until something is tapped.
	 */
	int clickedIndex = -1;

	public IntListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
		entries = a.getTextArray(0);
		// entryValues is taken as a resource id so setEntryValues(int) can convert it; a literal
		// or absent attribute gives 0 and leaves entryValues null.
		int valuesRes = a.getResourceId(1, 0);
		a.recycle();
		if (valuesRes != 0) {
			setEntryValues(valuesRes);
		}
	}

	public final void setEntryValues(int[] values) {
		entryValues = values;
		notifyChanged();
	}

	public final void setEntryValues(int arrayRes) {
		TypedArray array = getContext().getResources().obtainTypedArray(arrayRes);
		int[] values = new int[array.length()];
		for (int i = 0; i < values.length; i++) {
			// Each item is read as an int, so a string-array item "15" becomes 15, and an item
			// with no value reads as 0.
			values[i] = array.getInt(i, 0);
		}
		array.recycle();
		setEntryValues(values);
	}

	/**
	 * Index of the given value among the entry values, or -1.
	 */
	public final int findIndexOfValue(int value) {
		if (entryValues != null) {
			for (int i = 0; i < entryValues.length; i++) {
				if (entryValues[i] == value) {
					return i;
				}
			}
		}
		return -1;
	}

	public final CharSequence getEntry() {
		int index = findIndexOfValue(getValue());
		// Example: value 15 with entryValues {5, 15, 30} gives index 1 and entries[1]; an unlisted
		// value, or an index past the end of entries, gives null.
		return index >= 0 && entries != null && index < entries.length ? entries[index] : null;
	}

	@Override
	public CharSequence getSummary() {
		CharSequence entry = getEntry();
		return entry != null ? entry : super.getSummary();
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		if (entries == null || entryValues == null) {
			throw new IllegalStateException("IntListPreference requires android:entries and android:entryValues");
		}
		// Resetting clickedIndex here keeps a tap from an earlier dialog from being reused; -1
		// leaves nothing checked.
		clickedIndex = findIndexOfValue(getValue());
		builder.setSingleChoiceItems(entries, clickedIndex, new IntListClickListener(this));
		// A tap on an item is the choice; no OK button.
		builder.setPositiveButton(null, null);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult && clickedIndex >= 0 && entryValues != null && clickedIndex < entryValues.length) {
			int newValue = entryValues[clickedIndex];
			// A false answer from the change listener vetoes the choice, and the value stays as it
			// was.
			if (callChangeListener(Integer.valueOf(newValue))) {
				setValue(newValue);
			}
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		// A persistent preference gets its value back from SharedPreferences, so only the
		// superclass state is saved.
		if (isPersistent()) {
			return superState;
		}
		SavedState state = new SavedState(superState);
		state.value = getValue();
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state == null || !state.getClass().equals(SavedState.class)) {
			super.onRestoreInstanceState(state);
			return;
		}
		SavedState myState = (SavedState) state;
		super.onRestoreInstanceState(myState.getSuperState());
		setValue(myState.value);
	}

	static class SavedState extends BaseSavedState {
		public static final Parcelable.Creator CREATOR = new IntListStateCreator();

		int value;

		public SavedState(Parcel source) {
			super(source);
			value = source.readInt();
		}

		public SavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(value);
		}
	}
}
