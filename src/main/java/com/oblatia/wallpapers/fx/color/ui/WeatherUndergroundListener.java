/*
 * Callback registered by WeatherSettingsActivity.onStart for the weather action broadcast. Each
 * call refreshes prefWU when it is bound and checked.
 */
package com.oblatia.wallpapers.fx.color.ui;

import tiny.lib.misc.utils.Callback;

final class WeatherUndergroundListener implements Callback {
    final WeatherSettingsActivity activity;
    WeatherUndergroundListener(WeatherSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void invoke() {
        if (activity.prefWU != null && activity.prefWU.isChecked()) {
            activity.prefWU.refresh();
        }
    }
}
