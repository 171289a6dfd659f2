package com.oblatia.preference;

import android.os.SystemClock;

import com.oblatia.wallpapers.base.LocationSource;
import com.oblatia.weather.LocationInfo;
import com.oblatia.weather.WeatherService;

import tiny.lib.misc.App;
import tiny.lib.misc.utils.ExecutorTask;
import tiny.lib.misc.utils.StringUtils;

import unnamed.GpsFix;

/**
 * Fills in the place name for the stored GPS location, at most once every 5 seconds, then posts
 * the display text to the UI.
 */
final class LocationUpdateTask extends ExecutorTask {
    final LocationPreference preference;
    public boolean automatic;

    public LocationUpdateTask(LocationPreference preference, boolean automatic) {
        this.preference = preference;
        this.automatic = automatic;
    }

    @Override
    public final void run() {
        if (preference.selection.valid) {
            GpsFix last = LocationSource.getInstance().getStoredLocation();
            if (last.hasValidRange()) {
                // A stored fix that already has a source skips the network lookup and goes
                // straight to updating the text.
                if (StringUtils.isEmpty(last.getSource())) {
                    // lastLookupTime is set both before and after the lookup, so the 5 second window
                    // counts from the end of a slow request.
                    if (SystemClock.elapsedRealtime() - preference.lastLookupTime < 5000L) {
                        return;
                    }
                    preference.lastLookupTime = SystemClock.elapsedRealtime();
                    GpsFix looked = new GpsFix(last);
                    LocationInfo info = WeatherService.getProvider().lookupLocation(looked.toLocation());
                    preference.lastLookupTime = SystemClock.elapsedRealtime();
                    if (info == null) {
                        return;
                    } else {
                        // Re-reads the stored location, because a newer fix may have replaced it
                        // during the lookup; that fix gets a lookup of its own.
                        last = LocationSource.getInstance().getStoredLocation();
                        if (!looked.equals(last)) {
                            return;
                        }
                        last.setSource(StringUtils.nullToEmpty(info.city));
                        last.valid = true;
                        LocationSource.getInstance().getStore().save();
                    }
                }
                CharSequence text = preference.getDisplayText();
                // finishers touch views: run them on the UI thread
                App.post(new LocationUpdateFinisher(this, text));
            }
        }
    }
}
