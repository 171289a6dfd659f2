package com.oblatia.wallpapers.fx.color.app;

import android.content.Context;
import android.text.format.DateFormat;

import com.oblatia.wallpapers.fx.color.free.R;

import tiny.lib.misc.AppContext;
import tiny.lib.misc.utils.SettingsBase;
import unnamed.ImageRepository;
import unnamed.RecentStore;

/**
 * Process-wide settings store built once from the application context on first class load.
 */
public class FxColorAppHost extends SettingsBase {

	private final static FxColorAppHost INSTANCE = new FxColorAppHost(AppContext.getContext());

	public static FxColorAppHost getInstance() {
		return INSTANCE;
	}

	protected FxColorAppHost(Context context) {
		super(context);
	}

	@Override
	public final String getPreferencesName() {
		return "fx.color";
	}

	/**
	 * Weather update interval in milliseconds; the setting counts tens of minutes.
	 */
	public final long getUpdateInterval() {
		return getInt(R.string.cfg_weather_update_interval, R.integer.cfg_weather_update_interval_default) * 10L * 60000L;
	}

	/**
	 * 0: 12 hour with AM/PM before, 1: 24 hour, 2: 12 hour with AM/PM after; the system's clock
	 * format until set.
	 */
	public final int getTimeFormat() {
		return getPreferences().getInt(getString(R.string.cfg_timeFormat), DateFormat.is24HourFormat(context) ? 1 : 0);
	}

	public final int getHourFormat() {
		return getTimeFormat();
	}

	/**
	 * cfg_degreeMode 0: Celsius, 1: Fahrenheit.
	 */
	public final boolean isCelsius() {
		return getInt(R.string.cfg_degreeMode, R.integer.cfg_degreeMode_default) == 0;
	}

	/**
	 * Metric units go with degrees Celsius.
	 */
	public final boolean isMetric() {
		return isCelsius();
	}

	public final RecentStore getImageStore() {
		return ImageRepository.getInstance().recentStore;
	}

}
