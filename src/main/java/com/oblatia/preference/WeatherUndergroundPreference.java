/*
 * An informational row that links to the weather provider's website and shows when weather data
 * was last updated. onBindView reads the update time from WeatherService on each bind, and refresh
 * forces a rebind. A tap opens the provider's website URI with a view intent. The visibility flag
 * is reported through Toggleable.isChecked, and setVisible notifies the hierarchy only when the
 * flag actually changes.
 */
package com.oblatia.preference;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pelmetix.lib.preference.Toggleable;
import com.oblatia.weather.WeatherInfo;
import com.oblatia.weather.WeatherService;

import com.oblatia.wallpapers.fx.color.free.R;

public class WeatherUndergroundPreference extends Preference implements Toggleable {

	private boolean visible = true;
	
	public WeatherUndergroundPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		setLayoutResource(R.layout.weather_underground);
	}

	
	@Override
	public final boolean isChecked()
	{
		return visible;
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		TextView lastUpdatedView = (TextView) view.findViewById(R.id.last_update);

		WeatherInfo weather = WeatherService.getWeather();
		// The update time line is hidden until weather data exists (an empty record has no time).
		if (weather != null && weather.lastUpdate > 0) {
			// FORMAT_SHOW_TIME shows only the time of day, not the date.
			String when = DateUtils.formatDateTime(getContext(),
					weather.lastUpdate, DateUtils.FORMAT_SHOW_TIME);
			lastUpdatedView.setText(getContext().getString(R.string.last_update_format,
					when));

			lastUpdatedView.setVisibility(View.VISIBLE);
		} else {
			lastUpdatedView.setVisibility(View.GONE);
		}
	}

	/**
	 * Skips the hierarchy notification when the flag is unchanged.
	 */
	public final void setVisible(boolean visible)
	{
		if (this.visible != visible)
		{
			this.visible = visible;
			notifyHierarchyChanged();
		}
	}
	
	/**
	 * Starts the view intent from the preference's own context, using the provider currently
	 * returned by WeatherService.
	 */
	@Override
	protected void onClick() {
		Intent i = new Intent(Intent.ACTION_VIEW,
				WeatherService.getProvider().getWebsiteUri());
		getContext().startActivity(i);
	}

	/**
	 * Public hook to rebind the row so it picks up a fresh update time.
	 */
	public final void refresh() {
		notifyChanged();
	}

}
