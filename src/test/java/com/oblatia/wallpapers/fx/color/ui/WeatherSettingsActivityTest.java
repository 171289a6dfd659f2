/*
 * Robolectric tests for the weather settings screen. Each test resets state, opens the screen, and
 * finds the HorizontalListView inside the row of the mode preference. tapMode taps a mode icon by
 * its position. checked reads the eight condition flags into a string of 1s and 0s, and also
 * asserts that each checkbox shows its stored value. The tests check the saved mode name, the
 * automatic flag, the condition string, the item selection and background, the update interval
 * row, the result code, and what a repeat tap on "auto" does.
 */
package com.oblatia.wallpapers.fx.color.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.SettingsScreen.app;
import static testsupport.SettingsScreen.find;
import static testsupport.SettingsScreen.idle;
import static testsupport.SettingsScreen.itemAt;
import static testsupport.SettingsScreen.listed;
import static testsupport.SettingsScreen.pref;
import static testsupport.SettingsScreen.prefs;
import static testsupport.SettingsScreen.row;
import static testsupport.SettingsScreen.tap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.CheckBoxPreference;
import android.view.View;

import com.oblatia.wallpapers.fx.color.free.R;
import com.oblatia.weather.WeatherService;
import com.pelmetix.widgets.HorizontalListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testsupport.SettingsScreen;
import testsupport.WeatherTestState;

/**
 * The weather settings, opened from the weather feature's action: a mode picked in the icon list
 * sets the automatic flag and the condition boxes; a box changed by hand makes the mode "none".
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherSettingsActivityTest {

	/**
	 * The order here sets the positions in checked's string: sun first and frost last. So
	 * "10110000" means sun, rain and clouds are on.
	 */
	private static final int[] CONDITIONS = {R.string.cfg_weather_sun, R.string.cfg_weather_stars,
			R.string.cfg_weather_rain, R.string.cfg_weather_clouds, R.string.cfg_weather_thunder,
			R.string.cfg_weather_snow, R.string.cfg_weather_fog, R.string.cfg_weather_frost};

	private ActivityController<WeatherSettingsActivity> screen;
	private WeatherSettingsActivity activity;
	private HorizontalListView modes;

	@Before
	public void open() throws Exception {
		WeatherTestState.reset();
		screen = SettingsScreen.open(WeatherSettingsActivity.class);
		activity = screen.get();
		modes = find(row(activity, pref(activity, R.string.cfg_weather_mode)), HorizontalListView.class);
	}

	@After
	public void close() {
		screen.pause().stop().destroy();
	}

	/** Taps the icon of the mode; returns its position. */
	private int tapMode(String name) {
		// indexOfName gives the list position for the mode name. The caller reuses that position
		// with itemAt.
		int position = new WeatherModeAdapter(activity).indexOfName(name);
		SettingsScreen.tapItem(modes, position);
		return position;
	}

	private String checked() {
		StringBuilder sb = new StringBuilder();
		for (int key : CONDITIONS) {
			// A missing key reads as false. The assertion ties the stored value to the checkbox on
			// screen.
			boolean on = prefs().getBoolean(activity.getString(key), false);
			assertEquals(on, ((CheckBoxPreference) pref(activity, key)).isChecked());
			sb.append(on ? '1' : '0');
		}
		return sb.toString();
	}

	@Test
	public void pickedModeSetsTheConditionsAndAHandChangeMakesItCustom() throws Exception {
		// The result stays canceled until something is picked and becomes OK afterwards.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		int mode = tapMode("sun_clouds_rain");

		assertEquals("sun_clouds_rain", prefs().getString(activity.getString(R.string.cfg_weather_mode), null));
		assertFalse(prefs().getBoolean(activity.getString(R.string.cfg_weather_auto), true));
		// sun, rain and clouds of the mode's flags (sun 1, clouds 2, rain 32)
		assertEquals("10110000", checked());
		View item = itemAt(modes, mode);
		assertTrue(item.isSelected());
		// The picked item is selected and its background is fully opaque (alpha 0xff). After a
		// hand change its alpha drops to 0.
		int shown = ((ColorDrawable) item.getBackground().getCurrent()).getColor();
		assertEquals(0xff, Color.alpha(shown));
		// The update interval row is hidden while the automatic flag is off and is listed again
		// once "auto" is picked.
		assertFalse(listed(activity, pref(activity, R.string.cfg_weather_update_interval)));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

		// Turning fog on by hand adds the seventh flag, so the string becomes "10110010". The mode
		// switches to "none" and nothing stays selected.
		tap(activity, pref(activity, R.string.cfg_weather_fog));
		assertEquals("10110010", checked());
		assertEquals("none", prefs().getString(activity.getString(R.string.cfg_weather_mode), null));
		assertNull(modes.getSelectedView());
		assertFalse(itemAt(modes, mode).isSelected());
		assertEquals(0, Color.alpha(((ColorDrawable) itemAt(modes, mode).getBackground().getCurrent()).getColor()));
	}

	@Test
	public void autoChecksEveryConditionAndPickingItAgainAsksForFreshWeather() throws Exception {
		tapMode("snow");
		assertEquals("00000100", checked());
		tapMode("auto");
		assertTrue(prefs().getBoolean(activity.getString(R.string.cfg_weather_auto), false));
		assertEquals("11111111", checked());
		assertTrue(listed(activity, pref(activity, R.string.cfg_weather_update_interval)));
		// The first pick of "auto" starts no service.
		assertEquals(null, shadowOf(app()).getNextStartedService());

		// Picking "auto" again while it is already active shows the updating toast and starts
		// WeatherService with the action "update".
		tapMode("auto");
		assertEquals(activity.getString(R.string.weather_updating), ShadowToast.getTextOfLatestToast());
		Intent update = shadowOf(app()).getNextStartedService();
		assertEquals(WeatherService.class.getName(), update.getComponent().getClassName());
		assertEquals("update", update.getAction());
	}
}
