/*
 * Action click handler on the weather animation preference. It calls suppressMoreApps, then opens
 * WeatherSettingsActivity with request code 1, which SettingsActivity.onActivityResult handles. It
 * reports the click as handled.
 */
package com.oblatia.wallpapers.fx.color.ui;

import android.preference.Preference;

import tiny.lib.misc.utils.IntentUtils;

final class WeatherPrefClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity activity;
    WeatherPrefClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsActivity.suppressMoreApps();
        activity.startActivityForResult(IntentUtils.createIntentFor(WeatherSettingsActivity.class), 1);
        return true;
    }
}
