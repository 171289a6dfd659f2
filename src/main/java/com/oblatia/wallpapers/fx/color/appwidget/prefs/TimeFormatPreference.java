/*
 * An EnumPreference whose title, summary and value array are set in code; its default ignores the
 * XML attribute and follows the system clock setting, 1 when it is 24-hour and 0 otherwise.
 */
package com.oblatia.wallpapers.fx.color.appwidget.prefs;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import com.oblatia.wallpapers.fx.color.free.R;
import com.pelmetix.lib.preference.EnumPreference;

public class TimeFormatPreference extends EnumPreference {

	public TimeFormatPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTitle(R.string.pref_timeFormat_title);
        setSummary(R.string.pref_timeFormat_summary);
        setValuesResource(R.array.pref_timeFormat_values);
	}
	
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return DateFormat.is24HourFormat(getContext()) ? 1 : 0;
	}
}
