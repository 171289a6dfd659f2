/*
 * A slider preference that shows its value in Fahrenheit, treating it as Celsius and truncating
 * the result to int, unless the Preferences singleton reports Celsius. Only the displayed text
 * changes.
 */
package com.oblatia.wallpapers.fx.color.prefs;

import android.content.Context;
import android.util.AttributeSet;

import com.pelmetix.lib.preference.InlineSliderPreference;

import unnamed.Preferences;
import unnamed.TextMeasure;

public class TemperatureInlineSlider extends InlineSliderPreference {

    public TemperatureInlineSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final String formatValue(int v) {
        return super.formatValue(!Preferences.getInstance().isCelsius() ? (int) TextMeasure.toFahrenheit(v) : v);
    }

}
