package com.oblatia.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.oblatia.wallpapers.base.App;
import com.oblatia.wallpapers.base.LocationSource;
import com.oblatia.wallpapers.fx.color.app.FxColorAppHost;
import com.oblatia.wallpapers.fx.color.free.R;
import com.oblatia.wallpapers.fx.color.themes.RendererConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

import standin.weather.WeatherServer;
import testsupport.WeatherTestState;

@RunWith(RobolectricTestRunner.class)
public class WeatherServiceTest {

	/**
	 * One minute in milliseconds.
	 */
	private static final long MINUTE = 60000;

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ServiceController<WeatherService>> services = new ArrayList<>();
	private WeatherServer server;
	private Closeable down;
	private RendererConfig renderer;

	@Before
	public void setUp() throws Exception {
		WeatherTestState.reset();
		// The stored city is the place the fetched record must be named after.
		WeatherTestState.storeCity("Paris", 48.8566, 2.3522);
		FxColorAppHost prefs = FxColorAppHost.getInstance();
		prefs.putBoolean(R.string.cfg_anim_weather, true);
		prefs.putBoolean(R.string.cfg_weather_auto, true);
		// the running wallpaper's renderer: ColorRenderer.adjustConfig registers it and its interval
		renderer = new RendererConfig();
		WeatherService.addListener(renderer);
		// The tests assume this interval is 30 minutes.
		WeatherService.setUpdateInterval(renderer.weatherUpdateInterval);
	}

	@After
	public void tearDown() throws Exception {
		WeatherService.removeListener(renderer);
		for (ServiceController<WeatherService> s : services) {
			s.destroy();
		}
		if (server != null) {
			server.stop();
		}
		if (down != null) {
			down.close();
		}
	}

	/** Runs the service the app asked for, as the system would, until its update pass stops it. */
	private void runStartedService() throws Exception {
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals("update", intent.getAction());
		final ServiceController<WeatherService> service = Robolectric.buildService(WeatherService.class, intent);
		services.add(service);
		service.create().startCommand(0, 1);
		// An update pass is over once the service stops itself.
		WeatherTestState.await("update pass", () -> shadowOf(service.get()).isStoppedBySelf());
	}

	/** The reload broadcasts the running wallpapers receive. */
	private List<Intent> reloads() {
		List<Intent> found = new ArrayList<>(shadowOf(app).getBroadcastIntents());
		// Reload broadcasts are the ones whose action equals the component's cache path.
		found.removeIf(i -> !App.getComponent().getCachePath().equals(i.getAction()));
		return found;
	}

	private ShadowAlarmManager.ScheduledAlarm alarm() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
	}

	@Test
	public void rendererRequestFetchesWeatherForStoredCityAndWallpaperGetsCondition() throws Exception {
		server = WeatherTestState.startServer();
		// the renderer's tick asks for weather; there is none yet, so the service is started
		renderer.advance(false, false, false, false);
		runStartedService();

		WeatherInfo info = WeatherService.getLastWeatherInfo();
		assertEquals("Paris", info.locationName);
		// The record is at most 11 minutes old. That is why the alarm below may be as near as 19
		// minutes (30 - 11).
		assertTrue(System.currentTimeMillis() - info.lastUpdate < 11 * MINUTE);
		assertNotEquals(0, info.condition);
		// The default is 0, so a broadcast without the extra fails. -1 is the value expected.
		assertEquals(-1, reloads().get(0).getIntExtra("instance_id", 0));
		// the next tick hands the fetched condition to the wallpaper
		renderer.advance(false, false, false, false);
		assertEquals(info.condition, renderer.weatherCondition);

		// re-armed for the rest of the 30 minute interval, to start the service with "update"
		ShadowAlarmManager.ScheduledAlarm next = alarm();
		long in = next.getTriggerAtMs() - SystemClock.elapsedRealtime();
		assertTrue(in + " ms", in > 19 * MINUTE && in <= 30 * MINUTE);
		assertEquals("update", shadowOf(next.operation).getSavedIntent().getAction());
	}

	@Test
	public void failedFetchFailsQuietlyAndTheRetryAlarmFetches() throws Exception {
		// service down: no record, no reload, and a retry alarm in 5 minutes
		down = WeatherTestState.serviceDown();
		renderer.advance(false, false, false, false);
		runStartedService();
		down.close();
		assertEquals(5 * MINUTE, alarm().getTriggerAtMs() - SystemClock.elapsedRealtime());
		assertTrue(reloads().isEmpty());
		// lastUpdate 0 means no record was stored.
		assertEquals(0, WeatherService.getLastWeatherInfo().lastUpdate);

		// the alarm fires with the server back: the retry fetches and reloads the wallpaper
		server = WeatherTestState.startServer();
		// Queued start requests are drained, so runStartedService takes the one the fired alarm
		// sends.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm());
		runStartedService();
		assertEquals("Paris", WeatherService.getLastWeatherInfo().locationName);
	}

	private long alarmIn(long delay) {
		WeatherService.scheduleAlarm(delay);
		return alarm().getTriggerAtMs() - SystemClock.elapsedRealtime();
	}

	@Test
	public void alarmWaitsForTheRestOfTheIntervalOrRetriesSoon() throws Exception {
		WeatherInfo w = new WeatherInfo();
		w.locationHash = WeatherService.getProvider().getLocationHash(
				LocationSource.getInstance().getCurrentLocation().toLocation());
		// The record is given the hash of the current location, so it counts as weather of this
		// place.
		WeatherService.current = w;

		// fresh weather of this place, 2 minutes old: the rest of the 30 minute interval
		w.lastUpdate = System.currentTimeMillis() - 2 * MINUTE;
		// 30 - 2 = 28 minutes. The 2 s tolerance allows for the clock moving during the test.
		assertEquals(28 * MINUTE, alarmIn(0), 2000);
		// a failed fetch with fresh weather retries in 5 minutes
		assertEquals(5 * MINUTE, alarmIn(5 * MINUTE), 2000);
		// weather of another place, 10 minutes old: due when its interval ends, a retry in 5 minutes
		w.locationHash = "elsewhere";
		w.lastUpdate = System.currentTimeMillis() - 10 * MINUTE;
		assertEquals(5 * MINUTE, alarmIn(5 * MINUTE), 2000);
		// 30 - 10 = 20 minutes, with no retry delay given.
		assertEquals(20 * MINUTE, alarmIn(0), 2000);
		// overdue: no sooner than 30 seconds
		w.lastUpdate = System.currentTimeMillis() - 40 * MINUTE;
		// Compared exactly: an overdue update is put at the minimum delay.
		assertEquals(WeatherService.minUpdateDelay, alarmIn(0));
	}
}
