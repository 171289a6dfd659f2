/*
 * Checks, under Robolectric, that a network location simulated through the shadow LocationManager
 * reaches a listener registered on both LocationSource and WeatherService, is stored as the
 * automatic location, and leads to a weather service start whose pass names the place. setUp
 * resets the shared weather test state and prepares coarse location with the network provider
 * before each test. tearDown unregisters the listener from both sources and stops the service and
 * the weather server, because the LocationSource instance and the static WeatherService listeners
 * outlive a single test.
 */
package com.oblatia.wallpapers.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.oblatia.weather.WeatherService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import standin.weather.WeatherServer;
import testsupport.WeatherTestState;
import unnamed.FixListener;
import unnamed.GpsFix;

@RunWith(RobolectricTestRunner.class)
public class LocationSourceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Each fix the renderer listener receives is wrapped in a new GpsFix and appended here; the
	 * test polls this list until it is non-empty.
	 */
	private final List<GpsFix> fixes = new ArrayList<>();
	/** A running wallpaper's renderer: it listens for location and weather. */
	private final FixListener renderer = fix -> fixes.add(new GpsFix(fix));
	private WeatherServer server;
	private ServiceController<WeatherService> service;

	@Before
	public void setUp() throws Exception {
		WeatherTestState.reset();
		// Grants coarse location and enables the network provider in the shadow LocationManager,
		// so the fix simulated in the test has an enabled provider to come from.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	@After
	public void tearDown() {
		// LocationSource.getInstance() hands back the same object in every test, so the listener
		// must be removed here or it would keep collecting fixes in the next test.
		LocationSource.getInstance().removeListener(renderer);
		WeatherService.removeListener(renderer);
		if (service != null) {
			service.destroy();
		}
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void fixFromLocationManagerGivesAutomaticWeatherForThatPlace() throws Exception {
		server = WeatherTestState.startServer();
		final LocationSource source = LocationSource.getInstance();
		source.addListener(renderer);
		WeatherService.addListener(renderer);

		// The simulated Location is tagged with whichever provider the source reports as best, so
		// the shadow manager delivers it to the listeners of that provider.
		String provider = source.bestProvider();
		Location tokyo = new Location(provider);
		tokyo.setLatitude(35.6762);
		tokyo.setLongitude(139.6503);
		tokyo.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(tokyo);

		// tracker thread -> FixDispatcher on the main thread -> the FixListener
		WeatherTestState.await("fix", () -> !fixes.isEmpty());
		assertEquals(35.6762, fixes.get(0).toLocation().getLatitude(), 1e-6);
		assertEquals(139.6503, fixes.get(0).toLocation().getLongitude(), 1e-6);
		// the automatic fix is stored and asks the weather service for the new place
		WeatherTestState.await("stored fix", () -> WeatherTestState.storedLocation().hasValidRange());
		assertTrue(WeatherTestState.storedLocation().valid);
		assertEquals(139.6503, WeatherTestState.storedLocation().toLocation().getLongitude(), 1e-6);

		// Several starts may be queued; the loop drains all of them and keeps the last, so the
		// service is built from the most recent request.
		WeatherTestState.await("weather request", () -> shadowOf(app).peekNextStartedService() != null);
		Intent start = null;
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			start = i;
		}
		service = Robolectric.buildService(WeatherService.class, start);
		// create() then startCommand with start id 1 runs one update pass; the wait ends when the
		// service calls stopSelf, which marks that pass finished.
		service.create().startCommand(0, 1);
		WeatherTestState.await("update pass", () -> shadowOf(service.get()).isStoppedBySelf());

		assertEquals("Tokyo", WeatherService.getLastWeatherInfo().locationName);
		// an automatic location takes its name from the weather
		assertEquals("Tokyo", WeatherTestState.storedLocation().getSource());
	}
}
