/*
 * Robolectric tests for the units and common settings screen. Each test starts from reset weather
 * state and opens the screen through SettingsScreen. The choose helper drives the list
 * preferences. One test checks the saved temperature unit and the app host's Celsius flag. The
 * other fetches weather for a hand-set, user-named place from a local weather server, then checks
 * that switching the name source renames the stored weather and that switching back restores the
 * provider's name.
 */
package com.oblatia.wallpapers.fx.color.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.SettingsScreen.idle;
import static testsupport.SettingsScreen.pref;
import static testsupport.SettingsScreen.prefs;
import static testsupport.SettingsScreen.tap;

import android.app.AlertDialog;

import com.oblatia.wallpapers.fx.color.app.FxColorAppHost;
import com.oblatia.wallpapers.fx.color.free.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.weather.WeatherServer;
import testsupport.SettingsScreen;
import testsupport.WeatherTestState;
import testsupport.WidgetHost;
import unnamed.DayWeather;
import unnamed.GpsFix;
import unnamed.WeatherStore;

/**
 * The units and common settings (opened from the weather screen's menu): the temperature unit, and
 * which name the stored weather shows for its place.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitsAndCommonSettingsActivityTest {

	/**
	 * Stays null unless a test starts the server, which is why close checks it before stopping.
	 */
	private WeatherServer server;
	private ActivityController<UnitsAndCommonSettingsActivity> screen;
	private UnitsAndCommonSettingsActivity activity;

	@Before
	public void open() throws Exception {
		WeatherTestState.reset();
		screen = SettingsScreen.open(UnitsAndCommonSettingsActivity.class);
		activity = screen.get();
	}

	@After
	public void close() {
		screen.pause().stop().destroy();
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * key is the string resource of the preference key and entry is the list position, passed as
	 * both position and id. The tap opens the list dialog, and idle runs the queued main-looper
	 * work before the dialog is checked.
	 */
	private void choose(int key, int entry) {
		tap(activity, pref(activity, key));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getListView().performItemClick(null, entry, entry);
		idle();
		// The click must dismiss the dialog, so a choice that leaves it open fails here.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void temperatureUnitIsSaved() {
		assertTrue(FxColorAppHost.getInstance().isCelsius());
		choose(R.string.cfg_degreeMode, 1);
		// The fallback of 0 means a value that was never saved reads as 0 and fails, so only a
		// stored index of 1 passes.
		assertEquals(1, prefs().getInt(activity.getString(R.string.cfg_degreeMode), 0));
		assertFalse(FxColorAppHost.getInstance().isCelsius());
	}

	@Test
	public void locationNameSourceRenamesTheStoredWeather() throws Exception {
		server = WeatherTestState.startServer();
		// a place chosen by hand near Paris, named by the user
		GpsFix home = new GpsFix();
		home.latitude = 48.85;
		home.longitude = -2.35;
		home.valid = false;
		home.setSource("Home");
		// The serialized fix becomes the manual location, and its source "Home" is the name the
		// user gave the place.
		WidgetHost.setManualLocation(home.serialize());
		DayWeather weather = WidgetHost.fetchWeather();
		String provider = weather.providerLocationName;
		// The provider's name must differ from "Home", or the rename checks below could pass
		// without the setting doing anything.
		assertNotEquals("Home", provider);
		assertEquals(provider, weather.getLocationName());

		choose(R.string.cfg_location_name_source, 1);
		// Entry 1 is saved as "location", and the stored weather then reports the fix's own name.
		assertEquals("location", prefs().getString(activity.getString(R.string.cfg_location_name_source), null));
		assertEquals("Home", WeatherStore.getCurrent().getLocationName());

		// Entry 0 brings back the provider's name; the test reads the stored weather without
		// fetching it again.
		choose(R.string.cfg_location_name_source, 0);
		assertEquals(provider, WeatherStore.getCurrent().getLocationName());
	}
}
