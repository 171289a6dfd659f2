package com.oblatia.wallpapers.fx.color.ui;

import android.preference.ListPreference;
import android.preference.Preference;

import unnamed.PrefBaseActivity;
import unnamed.PrefBinding;
import unnamed.PrefScreen;
import unnamed.WeatherStore;

@PrefScreen(xml = "R.xml.units_prefs", prefsName = "fx.color")
public class UnitsAndCommonSettingsActivity extends PrefBaseActivity {

  @PrefBinding(a = "R.string.cfg_location_name_source")
  private Preference prefLocationNameSource;


  @Override
  protected final void initPreferences() {
    super.initPreferences();
    // Only the location-name-source preference gets this activity as its change listener.
    prefLocationNameSource.setOnPreferenceChangeListener(this);
  }

  @Override
  public boolean onPreferenceChange(Preference pref, Object value) {
    // Changing the name source clears the cached location name. Returning true always accepts the
    // new value.
    if (pref == prefLocationNameSource) {
      // Stored first: the name is worked out from the stored source, and the list stores its new
      // value only after this returns.
      ((ListPreference) pref).setValue((String) value);
      WeatherStore.resetLocationName();
    }

    return true;
  }
}
