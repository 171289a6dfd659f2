/*
 * Tests AppWidgetsService through the WidgetHost helpers, which bind or add widgets of a provider
 * class and size, deliver broadcasts, run the queued service work and read back the drawn views.
 * The tests cover four things. Updates redraw only the named ids, or all of them. The TIME_TICK
 * receiver and minute alarm exist only while a widget with a clock is present. Weather and battery
 * broadcasts redraw the widgets. Taps open the right activities. setUp resets the shared weather
 * test state, so no weather or location from an earlier test shows in these widgets.
 */
package com.oblatia.wallpapers.fx.color.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.BatteryManager;

import com.oblatia.wallpapers.fx.color.free.R;
import com.oblatia.wallpapers.fx.color.free.widgets.MyWidget2x1;
import com.oblatia.wallpapers.fx.color.free.widgets.MyWidget3x2;
import com.oblatia.wallpapers.fx.color.free.widgets.MyWidget4x2;
import com.oblatia.wallpapers.fx.color.ui.AppWidgetSettingsActivity;
import com.oblatia.wallpapers.fx.color.ui.WeatherInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import standin.weather.WeatherServer;
import testsupport.SettingsScreen;
import testsupport.WeatherTestState;
import testsupport.WidgetHost;
import unnamed.DayWeather;
import unnamed.TextFormatter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppWidgetsServiceTest {

	@Before
	public void setUp() throws Exception {
		WeatherTestState.reset();
	}

	@Test
	public void updateWidgetsRedrawsTheGivenIdsOrAll() throws Exception {
		// Binding alone draws nothing: the later update names only a, so b must still have no
		// view.
		int a = WidgetHost.bind(MyWidget4x2.class, 250, 110);
		int b = WidgetHost.bind(MyWidget4x2.class, 250, 110);

		WidgetHost.deliver(MyWidget4x2.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{a}));
		WidgetHost.runService();
		assertNotNull(WidgetHost.view(a));
		assertNull(WidgetHost.view(b));

		Context context = WidgetHost.context();
		// An update_widgets start with no id list redraws every bound widget, so b now gets its
		// view.
		context.startService(new Intent(context, AppWidgetsService.class).setAction("update_widgets"));
		WidgetHost.runService();
		assertNotNull(WidgetHost.view(b));
	}

	@Test
	public void clockFollowsTheMinuteWhileTimeWidgetsExistAndTheServiceStopsWithTheLast() throws Exception {
		// A 2x1 weather widget on its own registers no TIME_TICK receiver and sets no minute
		// alarm.
		int weatherOnly = WidgetHost.add(MyWidget2x1.class, 110, 40);
		assertFalse(hasReceiver(Intent.ACTION_TIME_TICK));
		assertNull(minuteAlarm());

		int id = WidgetHost.add(MyWidget3x2.class, 180, 110);
		assertTrue(hasReceiver(Intent.ACTION_TIME_TICK));
		// Adding the 3x2 widget starts the minute clock: an ELAPSED_REALTIME alarm due within 65
		// s, which covers up to 60 s to the next minute plus a few seconds.
		ShadowAlarmManager.ScheduledAlarm alarm = minuteAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
		assertTrue(alarm.getTriggerAtMs() - android.os.SystemClock.elapsedRealtime() <= 65000);

		Bitmap drawn = WidgetHost.clock(id);
		WidgetHost.broadcast(new Intent(Intent.ACTION_TIME_TICK));
		// Each tick replaces the clock bitmap object; this check compares identity, not pixels.
		assertNotSame(drawn, WidgetHost.clock(id));

		TimeZone zone = TimeZone.getDefault();
		try {
			// Moves the default zone far from the current one: zones east of GMT go to GMT-11, all
			// others to GMT+13. The finally block restores the zone because TimeZone.setDefault is
			// JVM-wide.
			TimeZone.setDefault(TimeZone.getTimeZone(zone.getRawOffset() > 0 ? "GMT-11:00" : "GMT+13:00"));
			drawn = WidgetHost.clock(id);
			WidgetHost.broadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
			assertFalse(drawn.sameAs(WidgetHost.clock(id)));
			// After ACTION_TIMEZONE_CHANGED the date text must match the new default zone,
			// formatted as "EEE, d MMMM".
			assertEquals(new SimpleDateFormat("EEE, d MMMM").format(new Date()), WidgetHost.text(id, R.id.date_text));
		} finally {
			TimeZone.setDefault(zone);
		}

		// Deleting the clock widget leaves the service running for the weather widget; deleting
		// the last widget stops it and removes both the tick receiver and the alarm.
		WidgetHost.delete(MyWidget3x2.class, id);
		WidgetHost.runService();
		assertTrue(WidgetHost.serviceRunning());
		WidgetHost.delete(MyWidget2x1.class, weatherOnly);
		WidgetHost.runService();
		assertFalse(WidgetHost.serviceRunning());
		assertFalse(hasReceiver(Intent.ACTION_TIME_TICK));
		assertNull(minuteAlarm());
	}

	@Test
	public void weatherAndBatteryChangesRedrawTheWidgets() throws Exception {
		WeatherServer server = WeatherTestState.startServer();
		try {
			// Sets London as the manual place and fetches its weather before any widget exists, so
			// the first draw already has a location.
			WidgetHost.setManualLocation("51.5074;0.1278;0;0;London;London");
			WidgetHost.fetchWeather();
			int id = WidgetHost.bind(MyWidget3x2.class, 180, 110);
			AppWidgetSettingsActivity settings = WidgetHost.openSettings(id);
			// Turns on the battery line for this 3x2 widget, then confirms the widget with the add
			// menu item.
			SettingsScreen.tap(settings, SettingsScreen.pref(settings, R.string.cfg_showBattery));
			shadowOf(settings).clickMenuItem(R.id.add);
			int weather = WidgetHost.add(MyWidget2x1.class, 110, 40);
			WidgetHost.runService();
			assertEquals("London", WidgetHost.text(weather, R.id.location_text));

			// After switching the place and fetching again, the existing weather widget must show
			// Tokyo without another runService call.
			WidgetHost.setManualLocation("35.6762;-139.6503;0;0;Tokyo;Tokyo");
			DayWeather tokyo = WidgetHost.fetchWeather();
			assertEquals("Tokyo", WidgetHost.text(weather, R.id.location_text));
			assertEquals(TextFormatter.formatTemperature(tokyo.temp), WidgetHost.text(weather, R.id.temp_text));

			// 37 of 100 while charging must show "37% +"; 18 of 50 while discharging must show
			// 36%, that is 18 * 100 / 50.
			WidgetHost.broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 37)
					.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
			assertTrue(WidgetHost.text(id, R.id.info_text), WidgetHost.text(id, R.id.info_text).contains("37% +"));
			WidgetHost.broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 18)
					.putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
			assertTrue(WidgetHost.text(id, R.id.info_text), WidgetHost.text(id, R.id.info_text).contains("36%"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void tapsOpenTheChosenAppsOwnOnesWithTheWidgetIdUnresolvableOnesTheSettings() throws Exception {
		// Registers an activity for SET_ALARM, so the clock tap has another app to resolve to.
		ComponentName alarms = new ComponentName("com.example.clock", "com.example.clock.Alarms");
		shadowOf(WidgetHost.context().getPackageManager()).addActivityIfNotPresent(alarms);
		IntentFilter setAlarm = new IntentFilter("android.intent.action.SET_ALARM");
		setAlarm.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(WidgetHost.context().getPackageManager()).addIntentFilterForActivity(alarms, setAlarm);
		int id = WidgetHost.add(MyWidget4x2.class, 250, 110);
		ShadowApplication app = shadowOf(WidgetHost.context());
		// Drains the activity starts queued while the widget was added, so tap() sees only the
		// start that the tap itself causes.
		while (app.getNextStartedActivity() != null) {
		}

		Intent opened = tap(id, R.id.clock_image);
		assertEquals(alarms, opened.resolveActivity(WidgetHost.context().getPackageManager()));
		// The intent for the other app's activity carries no widget id; this app's own weather and
		// settings activities receive it.
		assertFalse(opened.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID));

		opened = tap(id, R.id.weather_block);
		assertEquals(WeatherInfoActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(id, opened.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

		// no calendar is installed: the date tap opens this widget's settings
		opened = tap(id, R.id.date_text);
		assertEquals(AppWidgetSettingsActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(id, opened.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(opened.getBooleanExtra("widget_exists", false));

		// taps on a lock-screen widget open nothing
		WidgetHost.setOptions(MyWidget4x2.class, id, 250, 110, AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD);
		// With the keyguard category set, a click followed by a service pass must start no
		// activity.
		WidgetHost.view(id).findViewById(R.id.clock_image).performClick();
		WidgetHost.runService();
		assertNull(shadowOf(WidgetHost.context()).getNextStartedActivity());
	}

	/**
	 * Clicks the given view of the widget, runs the service work that handles the click, and
	 * returns the activity started; it fails if no activity was started.
	 */
	private static Intent tap(int id, int viewId) {
		WidgetHost.view(id).findViewById(viewId).performClick();
		WidgetHost.runService();
		Intent opened = shadowOf(WidgetHost.context()).getNextStartedActivity();
		assertNotNull(opened);
		return opened;
	}

	/** The alarm that wakes the service a few seconds after the next minute starts. */
	private static ShadowAlarmManager.ScheduledAlarm minuteAlarm() {
		AlarmManager am = (AlarmManager) WidgetHost.context().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			// Matches on the saved intent's action update_widgets_er; alarms without a
			// PendingIntent operation are skipped.
			if (a.operation != null && "update_widgets_er".equals(shadowOf(a.operation).getSavedIntent().getAction())) {
				return a;
			}
		}
		return null;
	}

	private static boolean hasReceiver(String action) {
		// Scans every receiver registered on the widget context for a filter that lists the
		// action.
		for (ShadowApplication.Wrapper w : shadowOf(WidgetHost.context()).getRegisteredReceivers()) {
			if (w.intentFilter.hasAction(action)) {
				return true;
			}
		}
		return false;
	}
}
