package com.oblatia.weather;

import com.oblatia.wallpapers.fx.color.app.FxColorAppHost;
import com.oblatia.wallpapers.fx.color.free.R;

import unnamed.DefaultWeatherProvider;
import unnamed.WeatherProvider;

/**
 * The weather providers by their int id (the value of cfg_weather_provider); both weather stacks
 * use the selected one.
 */
public final class WeatherProviders {

	/**
	 * The index in this array is the stored provider id, so reordering entries changes which
	 * provider a saved id selects.
	 */
	private static final WeatherProvider[] ALL = {
			new DefaultWeatherProvider("wu", R.string.weather_provider_wu, R.drawable.ic_provider_wu),
			new DefaultWeatherProvider("aw", R.string.weather_provider_aw, R.drawable.ic_provider_aw),
	};

	private WeatherProviders() {
	}

	public static int count() {
		return ALL.length;
	}

	/**
	 * The provider with the given id; an unknown id gives the first one.
	 */
	public static WeatherProvider get(int id) {
		// A negative or too large id gives the first provider instead of throwing.
		return id >= 0 && id < ALL.length ? ALL[id] : ALL[0];
	}

	public static int getSelectedId() {
		return FxColorAppHost.getInstance().getInt(R.string.cfg_weather_provider, R.integer.def_weather_provider);
	}

	public static WeatherProvider getSelected() {
		return get(getSelectedId());
	}
}
