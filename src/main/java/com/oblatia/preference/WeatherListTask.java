package com.oblatia.preference;

import com.oblatia.weather.LocationInfo;
import com.oblatia.weather.WeatherService;

import tiny.lib.misc.App;
import tiny.lib.misc.utils.ExecutorTask;
import tiny.lib.misc.utils.ObjectHolder;

/**
 * Background search for locations matching the query. The result flag marks "search ran but found
 * nothing", as distinct from a failure.
 */
final class WeatherListTask extends ExecutorTask {
    final LocationPreference preference;
    final String query;

    WeatherListTask(LocationPreference preference, String query) {
        this.preference = preference;
        this.query = query;
    }

    @Override
    public final void run() {
        final ObjectHolder result = new ObjectHolder(false);
        try {
            LocationInfo[] list = WeatherService.getProvider().searchLocations(query);
            // A non-empty list becomes the adapter the finisher shows.
            if (list != null && list.length != 0) {
                preference.resultsSource = new WeatherLocationAdapter(preference, preference.getContext(), list);
            } else {
                // An empty array means no matches; null is treated as an error.
                if (list != null) {
                    result.setValue(true);
                }
                preference.resultsSource = null;
            }
        } catch (RuntimeException e) {
            // A failed search shows the error, not the results of an earlier one.
            preference.resultsSource = null;
            throw e;
        } finally {
            // Posted from finally so the UI is reset even when the search throws.
            // finishers touch views: run them on the UI thread
            App.post(new WeatherListFinisher(this, result));
        }
    }
}
