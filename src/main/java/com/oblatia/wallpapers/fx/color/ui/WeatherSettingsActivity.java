/*
 * Weather settings screen with a horizontal list of weather modes and one checkbox per condition.
 * Picking a mode runs selectMode, which looks up the name and shows or hides the auto-only
 * entries. It then runs applyMode, which stores the auto flag and sets the checkboxes from the
 * mode's flags. Changing a checkbox by hand moves the list to "none". The activity result starts
 * as RESULT_CANCELED and becomes RESULT_OK once something changes, and SettingsActivity reads it
 * for request code 1.
 */
package com.oblatia.wallpapers.fx.color.ui;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.pelmetix.lib.preference.ExpandablePreferenceCategory;
import com.oblatia.preference.HorizontalListPreference;
import com.oblatia.preference.WeatherUndergroundPreference;
import com.oblatia.wallpapers.base.App;
import com.oblatia.wallpapers.fx.color.app.FxColorAppHost;
import com.oblatia.weather.WeatherConditionNames;
import com.oblatia.weather.WeatherService;
import com.oblatia.wallpapers.fx.color.free.R;

import java.util.ArrayList;
import java.util.Collections;

import tiny.lib.misc.app.ExPreferenceActivity;
import tiny.lib.misc.utils.IntentUtils;

import unnamed.BindPreference;
import unnamed.ContentLayout;
import unnamed.PreferencesXml;

@ContentLayout(layout = "R.layout.general_prefs")
@PreferencesXml(xml = "R.xml.weather_prefs", prefsName = "fx.color")
public class WeatherSettingsActivity extends ExPreferenceActivity {

    private WeatherModeAdapter adapter;

    /**
     * Filled once by the static block below, and the list order fixes the adapter positions.
     * "auto" is the only entry with flags 0.
     */
    static ArrayList<WeatherMode> weatherModes = new ArrayList<WeatherMode>();


    /**
     * Appends a new mode to weatherModes; it is called only from the static initializer.
     */
    private static WeatherMode addMode(String name, int flags, int iconId) {
        WeatherMode c = new WeatherMode();
        c.flags = flags;
        c.name = name;
        c.iconRes = iconId;
        weatherModes.add(c);
        return c;
    }

    static {

        addMode("auto", 0, R.drawable.ic_weather_auto);
        addMode("sun", 1, R.drawable.ic_weather_sun);

        addMode("sun_rain", 65, R.drawable.ic_weather_sun_rain);

        addMode("sun_snow", 1025, R.drawable.ic_weather_sun_snow);

        addMode("sun_clouds", 5, R.drawable.ic_weather_sun_clouds);
        addMode("sun_clouds_rain", 35, R.drawable.ic_weather_sun_clouds_rain);
        addMode("sun_clouds_snow", 515, R.drawable.ic_weather_sun_clouds_snow);
        addMode("sun_clouds_rain_thunder", 291, R.drawable.ic_weather_sun_clouds_rain_thunder);

        addMode("stars", 32768, R.drawable.ic_weather_stars);
        addMode("stars_clouds", 32772, R.drawable.ic_weather_stars_clouds);
        addMode("stars_clouds_rain", 32802, R.drawable.ic_weather_stars_clouds_rain);
        addMode("stars_clouds_rain", 32802, R.drawable.ic_weather_stars_clouds_snow);
        addMode("stars_clouds_rain_thunder", 33058, R.drawable.ic_weather_stars_clouds_rain_thunder);

        addMode("clouds", 4, R.drawable.ic_weather_clouds);
        addMode("clouds_rain", 68, R.drawable.ic_weather_clouds_rain);
        addMode("clouds_rain_thunder", 258, R.drawable.ic_weather_clouds_rain_thunder);
        addMode("clouds_snow", 1028, R.drawable.ic_weather_clouds_snow);
        addMode("rain", 64, R.drawable.ic_weather_rain);
        addMode("snow", 1024, R.drawable.ic_weather_snow);
        addMode("thunder", 256, R.drawable.ic_weather_thunder);
        addMode("frost", 4096, R.drawable.ic_weather_frost);
    }

    @BindPreference(key = "R.string.cfg_weather_animations_cat")
    private ExpandablePreferenceCategory prefAnimations;

    @BindPreference(key = "R.string.cfg_weather_mode")
    private HorizontalListPreference prefMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays the result until setupPreferences or onPreferenceChange reports a change with
        // RESULT_OK.
        setResult(RESULT_CANCELED);
    }

    private IntentUtils.ExBroadcastReceiver weatherReceiver;

    @BindPreference(key = "R.string.cfg_weather_underground")
    WeatherUndergroundPreference prefWU;

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and released in onStop. On each weather action broadcast,
        // WeatherUndergroundListener refreshes prefWU.
        weatherReceiver = IntentUtils.ExBroadcastReceiver.register(new WeatherUndergroundListener(this),
                App.getComponent().getWeatherAction());
    }

    @Override
    protected void onStop() {
        if (weatherReceiver != null) {
            weatherReceiver.unregister();
            // Set to null so that a second onStop does not unregister again.
            weatherReceiver = null;
        }
        super.onStop();
    }

    @BindPreference(key = "R.string.cfg_weather_update_interval")
    private Preference prefUpdateInterval;

    /**
     * Returns the mode with this name, or null when none matches, as for "none". The update
     * interval and prefWU are shown only for a mode with flags 0: "auto" shows them, and "sun"
     * (flags 1) hides them.
     */
    private WeatherMode selectMode(String name) {
        int i = adapter.indexOfName(name);
        WeatherMode c = i < 0 ? null : adapter.getMode(i);
        boolean auto = c != null && c.flags == 0;
        prefAnimations.setPreferenceVisible(prefUpdateInterval, auto);
        prefWU.setVisible(auto);
        return c;
    }

    /**
     * Stores cfg_weather_auto as true only for a mode with flags 0. A null mode stores false and
     * leaves the checkboxes alone. "auto" checks every box, and any other mode checks a box when
     * hasAny finds that condition's mask in the mode's flags.
     */
    private void applyMode(WeatherMode mode) {
        boolean auto = mode != null && mode.flags == 0;
        FxColorAppHost.getInstance().putBoolean(R.string.cfg_weather_auto, auto);
        if (mode != null) {
            prefSun.setChecked(auto || WeatherConditionNames.hasAny(mode.flags, WeatherConditionNames.SUN));
            prefStars.setChecked(auto || WeatherConditionNames.hasAny(mode.flags, WeatherConditionNames.STARS));
            prefRain.setChecked(auto || WeatherConditionNames.hasAny(mode.flags, 224));
            prefClouds.setChecked(auto || WeatherConditionNames.hasAny(mode.flags, 14));
            prefThunder.setChecked(auto || WeatherConditionNames.hasAny(mode.flags, WeatherConditionNames.THUNDER));
            prefSnow.setChecked(auto || WeatherConditionNames.hasAny(mode.flags, 3584));
            prefFog.setChecked(auto || WeatherConditionNames.hasAny(mode.flags, WeatherConditionNames.FOG));
            prefFrost.setChecked(auto || WeatherConditionNames.hasAny(mode.flags, WeatherConditionNames.FROST));
        }
    }

    @Override
    protected final void setupPreferences() {
        super.setupPreferences();
        // Cleared first so that a repeated setup does not add the checkboxes twice.
        weatherPrefs.clear();
        Collections.addAll(weatherPrefs, new CheckBoxPreference[]{prefSun, prefStars, prefRain, prefClouds,
                prefThunder, prefSnow, prefFog, prefFrost});
        adapter = new WeatherModeAdapter(this);
        prefMode.setAdapter(adapter);
        // Attached before selectMode can hide the update interval, which then gets no listener.
        attachListeners(this);
        // Brings the list into line with the stored auto flag. Example: with the flag true and the
        // list on "sun", it sets "auto", applies it and reports OK. With the flag false and the
        // list on "auto", it sets "none", which matches no mode, so applyMode(null) only stores
        // false.
        boolean isAuto = FxColorAppHost.getInstance().getBoolean(R.string.cfg_weather_auto, R.bool.weather_auto_default);
        if (isAuto != "auto".equals(prefMode.getValue())) {
            if (isAuto) {
                prefMode.setValue("auto");
            } else {
                prefMode.setValue("none");
            }
            applyMode(selectMode(prefMode.getValue()));
            setResult(RESULT_OK);
        } else {
            // The two agree, so only the visibility of the auto-only entries is updated and
            // nothing is written.
            selectMode(prefMode.getValue());
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == prefMode) {
            String newMode = (String) newValue;
            // prefMode still holds the old value here. Choosing "auto" while it is already
            // selected shows a toast and asks for a weather refresh, and the mode is reapplied
            // either way.
            if ("auto".equals(newMode) && newMode.equals(prefMode.getValue())) {
                Toast.makeText(this, R.string.weather_updating, Toast.LENGTH_SHORT)
                        .show();
                WeatherService.refreshIfStale();
            }
            applyMode(selectMode(newMode));
        } else {
            // A condition changed by hand no longer matches a named mode, so the list moves to
            // "none"; "auto" and "none" are left as they are.
            if (weatherPrefs.contains(preference) &&
                    !"auto".equals(prefMode.getValue()) &&
                    !"none".equals(prefMode.getValue())) {
                prefMode.setValue("none");
            }
        }
        // Every accepted change reports RESULT_OK to SettingsActivity.
        setResult(RESULT_OK);
        return true;
    }

    @BindPreference(key = "R.string.cfg_weather_stars")
    private CheckBoxPreference prefStars;

    @BindPreference(key = "R.string.cfg_weather_clouds")
    private CheckBoxPreference prefClouds;
    @BindPreference(key = "R.string.cfg_weather_rain")
    private CheckBoxPreference prefRain;
    @BindPreference(key = "R.string.cfg_weather_thunder")
    private CheckBoxPreference prefThunder;
    @BindPreference(key = "R.string.cfg_weather_snow")
    private CheckBoxPreference prefSnow;
    @BindPreference(key = "R.string.cfg_weather_fog")
    private CheckBoxPreference prefFog;
    @BindPreference(key = "R.string.cfg_weather_frost")
    private CheckBoxPreference prefFrost;
    /**
     * The condition checkboxes, filled in setupPreferences. Membership in this list decides
     * whether a change resets the mode to "none".
     */
    private ArrayList weatherPrefs = new ArrayList();
    @BindPreference(key = "R.string.cfg_weather_sun")
    private CheckBoxPreference prefSun;

}
