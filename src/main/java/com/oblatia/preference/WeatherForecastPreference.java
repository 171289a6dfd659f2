/*
 * Shows the current weather provider as a settings row and opens its forecast page when tapped.
 * onBindView writes the provider name into the summary and, if the widget layout has an icon view,
 * sets the provider icon. onClick prefers the forecast URL of the last weather result, but only
 * when that result came from the same provider; otherwise it uses the provider's website, and it
 * then starts an ACTION_VIEW intent.
 */
package com.oblatia.preference;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatia.weather.WeatherInfo;
import com.oblatia.weather.WeatherService;

import tiny.lib.misc.utils.StringUtils;

import com.oblatia.wallpapers.fx.color.free.R;

import unnamed.WeatherProvider;

public class WeatherForecastPreference extends Preference {

    public WeatherForecastPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // The widget layout holds the optional weather_provider_icon view that onBindView fills.
        setWidgetLayoutResource(R.layout.weather_forecast_preference_widget);
        setTitle(R.string.weather_forecast_title);
    }

    @Override
    protected void onBindView(final View view) {
        super.onBindView(view);

        final WeatherProvider info = WeatherService.getProvider();

        final TextView tv = (TextView) view.findViewById(android.R.id.summary);
        tv.setText(getContext().getString(R.string.weather_provider_summary, info.getName()));
        // The text goes straight into the view rather than through setSummary, so the base binding
        // may have hidden an empty summary; making it visible here undoes that.
        tv.setVisibility(View.VISIBLE);

        final ImageView ivIcon = (ImageView) view.findViewById(R.id.weather_provider_icon);
        if (ivIcon != null) {
            ivIcon.setImageResource(info.getIconResId());
        }
    }

    @Override
    protected void onClick() {
        final WeatherProvider info = WeatherService.getProvider();

        Uri url = null;

        final WeatherInfo lastInfo = WeatherService.getLastWeatherInfo();
        // A stale result from a provider the user has since switched away from is ignored, and the
        // website below is used instead.
        if (lastInfo != null && StringUtils.equalsNullSafe(lastInfo.provider, info.getId())) {
            final String forecastUrl = lastInfo.forecastUrl;
            if (!StringUtils.isEmpty(forecastUrl)) {
                url = Uri.parse(forecastUrl);
            }
        }

        if (url == null) {
            url = info.getWebsiteUri();
        }

        // If there is neither a forecast URL nor a website, the tap does nothing.
        if (url != null) {
            Intent i = new Intent(Intent.ACTION_VIEW, url);
            getContext().startActivity(i);
        }
    }
}
