package com.pelmetix.lib.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * A dialog preference that stores an int: the XML default is read as an int, the stored value is
 * restored at start and by restoreValue, and setValue persists a change, tells the dependents and
 * refreshes the row.
 */
public abstract class IntDialogPreference extends DialogPreference implements ValueRestorer {

	private int value;
	private boolean valueSet;

	IntDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final int getValue() {
		return value;
	}

	public void setValue(int value) {
		boolean changed = this.value != value;
		this.value = value;
		// The first call always persists and notifies, even when the value equals the initial 0,
		// so a default of 0 is still written and dependents still learn their state.
		if (changed || !valueSet) {
			valueSet = true;
			persistInt(value);
			notifyDependencyChange(shouldDisableDependents());
			notifyChanged();
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// With no XML default (not an Integer), the current value is the fallback for both the
		// default and the persisted read.
		int def = defaultValue instanceof Integer ? (Integer) defaultValue : value;
		setValue(restoreValue ? getPersistedInt(value) : def);
	}

	@Override
	public void restoreValue(SharedPreferences prefs) {
		setValue(prefs.getInt(getKey(), value));
	}
}
