/*
 * Shows the selected weather provider with the time of its last update, and reacts when the user
 * switches providers. Changing the stored value refreshes the location lookup first, then persists
 * the choice and posts the location event. Other screens can call refresh to rebuild the summary.
 */
package com.oblatia.preference;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;

import com.oblatia.wallpapers.base.LocationSource;
import com.oblatia.wallpapers.fx.color.free.R;

import tiny.lib.misc.utils.StringUtils;

import unnamed.DayWeather;
import unnamed.SummaryPreference;
import unnamed.EventBus;
import unnamed.GpsFix;
import unnamed.WeatherProvider;
import unnamed.WeatherStore;

public class WeatherProviderPreference extends SummaryPreference {

    public WeatherProviderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final String buildSummary(String key, String defaultSummary) {
        String lastUpdatedText = null;
        DayWeather current = WeatherStore.current();
        WeatherProvider provider = WeatherStore.getProvider();
        // The time is shown only when the stored weather came from the provider now selected, so
        // data from a previous provider adds no update time.
        if (current != null && StringUtils.equalsNullSafe(current.provider, provider.getId())) {
            lastUpdatedText = getContext().getString(R.string.last_update, DateUtils.formatDateTime(getContext(), current.lastUpdate, DateUtils.FORMAT_SHOW_TIME));
        }
        String result = super.buildSummary(key, defaultSummary);
        // Without a matching update time, the summary is just the base text with no trailing
        // separator.
        if (lastUpdatedText != null)
            result += ", " + lastUpdatedText;
        return result;
    }

    public final void refresh() {
        updateSummary();
    }

    @Override
    protected boolean persistInt(int value) {
        LocationSource source = LocationSource.getInstance();
        boolean locationEnabled = !source.isOverriden();
        GpsFix location = source.getStoredLocation();
        // A re-lookup is started only when the location is not overridden and the stored fix has a
        // valid range.
        boolean shouldCallUpdate = locationEnabled && location.hasValidRange();
        if (shouldCallUpdate) {
            // the place code belongs to the old provider
            location.label = null;
            source.getStore().save();
            // The argument true forces the update for the provider being switched to.
            source.update(true);
        }
        boolean result = super.persistInt(value);
        // This is posted whether or not a location update was started, so listeners always hear of
        // a provider change.
        EventBus.post(LocationPreference.EVENT_LOCATION);
        return result;
    }
}
