package com.oblatia.wallpapers.fx.color.appwidget.prefs;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import com.pelmetix.lib.preference.EnumPreference;

import unnamed.ArrayRes;
import unnamed.StringRes;

/**
 * Stores 0 for 12-hour and 1 for 24-hour time.
 */
public class TimeFormatPreference extends EnumPreference {

	public TimeFormatPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTitle(StringRes.pref_timeFormat_title);
        setSummary(StringRes.pref_timeFormat_summary);
        setValuesResource(ArrayRes.pref_timeFormat_values);
	}
	
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// Default follows the device's 24-hour setting, not any value from XML.
		return DateFormat.is24HourFormat(getContext()) ? 1 : 0;
	}
}
