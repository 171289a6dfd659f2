package com.oblatia.preference;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;

import unnamed.BaseStrings;
import unnamed.DayWeather;
import unnamed.EventBus;
import unnamed.LocationProvider;
import unnamed.StringUtils;
import unnamed.SummaryPreference;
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
        // The last-update time is shown only when the stored weather came from the currently
        // selected provider. getProvider() must not return null here.
        if (current != null && StringUtils.equals(current.provider, provider.getId())) {
            lastUpdatedText = getContext().getString(BaseStrings.last_update, DateUtils.formatDateTime(getContext(), current.lastUpdate, DateUtils.FORMAT_SHOW_TIME));
        }
        String result = super.buildSummary(key, defaultSummary);
        if (lastUpdatedText != null)
            result += ", " + lastUpdatedText;
        return result;
    }

    public final void refresh() {
        updateSummary();
    }

    @Override
    protected boolean persistInt(int value) {
        // Switching provider clears a known location and requests a fresh update, but only when
        // location is enabled. The change event is posted whatever persistInt returns.
        boolean locationEnabled = LocationProvider.get().isEnabled();
        boolean shouldCallUpdate = locationEnabled && !LocationProvider.get().getLocation().isEmpty();
        if (shouldCallUpdate) {
            LocationProvider.get().getLocation().setLocation((String) null);
            LocationProvider.get().getUpdater().update();
        }
        boolean result = super.persistInt(value);
        EventBus.post(LocationPreference.changeEvent);
        return result;
    }
}
