/*
 * Turns a chosen search result into the preference's selection, off the UI thread. Coordinates
 * inside the accepted range are used directly; otherwise the weather provider resolves the entry
 * to a Location. A resolved location fills the selection's coordinates, source name and label. The
 * result holder tells WeatherLookupFinisher whether that happened.
 */
package com.oblatia.preference;

import android.location.Location;

import com.oblatia.weather.LocationInfo;
import com.oblatia.weather.WeatherService;

import tiny.lib.misc.App;
import tiny.lib.misc.utils.ExecutorTask;
import tiny.lib.misc.utils.ObjectHolder;
import tiny.lib.misc.utils.StringUtils;

final class WeatherLookupTask extends ExecutorTask {
	final LocationPreference preference;
	final LocationInfo location;

	WeatherLookupTask(LocationPreference preference, LocationInfo location) {
		this.preference = preference;
		this.location = location;
	}

	@Override
	public final void run() {
		final ObjectHolder result = new ObjectHolder(false);
		try {
			// Both values must lie in -180..180. For example, 55.7 and 37.6 pass and are used as
			// they are, while any value outside that range sends the entry to resolveLocation.
			boolean valid = location.latitude >= -180f && location.latitude <= 180f &&
					location.longitude >= -180f && location.longitude <= 180f;

			Location loc;
			if (valid) {
				loc = new Location((String) null);
				// reset clears the Location's fields, so only latitude and longitude are set.
				loc.reset();
				loc.setLatitude(location.latitude);
				loc.setLongitude(location.longitude);
			} else {
				loc = WeatherService.getProvider().resolveLocation(location);
			}
			// A null from resolveLocation leaves the selection untouched and the result false.
			if (loc != null) {
				preference.selection.update(loc);
				preference.selection.setSource(StringUtils.nullToEmpty(location.city));
				preference.selection.label = location.code;
				result.setValue(true);
			}
		} finally {
			// Runs in finally so the progress bar and search button are always restored, even when
			// resolving throws.
			// finishers touch views: run them on the UI thread
			App.post(new WeatherLookupFinisher(this, result));
		}
	}
}
