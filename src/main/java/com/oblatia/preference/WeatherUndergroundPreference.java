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

import unnamed.CropListResources;
import unnamed.Strings;
import unnamed.ViewIds;
import unnamed.WeatherLinks;

/**
 * A preference row showing the weather site credit and the last update time, and opening the site
 * on click.
 */
public class WeatherUndergroundPreference extends Preference implements Toggleable {

	private boolean visible = true;
	
	public WeatherUndergroundPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		setLayoutResource(CropListResources.weather_underground);
	}

	
	@Override
	public final boolean isChecked()
	{
		// Reported as checked so the hosting toggle logic can hide the row when not visible.
		return visible;
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		TextView lastUpdatedView = (TextView) view.findViewById(ViewIds.last_update);

		WeatherInfo weather = WeatherService.getWeather();
		// The update time line is hidden until weather data exists.
		if (weather != null) {
			String when = DateUtils.formatDateTime(getContext(),
					weather.lastUpdate, DateUtils.FORMAT_SHOW_TIME);
			lastUpdatedView.setText(getContext().getString(Strings.last_update_format,
					when));

			lastUpdatedView.setVisibility(View.VISIBLE);
		} else {
			lastUpdatedView.setVisibility(View.GONE);
		}
	}

	public final void setVisible(boolean visible)
	{
		if (this.visible != visible)
		{
			this.visible = visible;
			// Only real changes notify, since notifying the hierarchy rebuilds it.
			notifyHierarchyChanged();
		}
	}
	
	@Override
	protected void onClick() {
		Intent i = new Intent(Intent.ACTION_VIEW,
				WeatherLinks.getSiteUri());
		getContext().startActivity(i);
	}

	public final void refresh() {
		notifyChanged();
	}

}
