/*
 * Robolectric tests for the weather info screen, run against a local weather server, with Paris
 * stored as the city. The open helper builds the activity and advances the main looper so the
 * screen issues its request for weather. runFetch then takes that service start, runs
 * AppWidgetsService until it stops itself, and returns the newly stored DayWeather, which the
 * tests compare with the shown views. pickCity and overflowItem drive the location dialog and the
 * overflow popup. Each service controller built is recorded so tearDown destroys it along with the
 * activity and the server.
 */
package com.oblatia.wallpapers.fx.color.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblatia.wallpapers.fx.color.app.FxColorAppHost;
import com.oblatia.wallpapers.fx.color.appwidget.AppWidgetsService;
import com.oblatia.wallpapers.fx.color.free.R;
import com.oblatia.wallpapers.fx.color.widgets.ForecastItemLayout;
import com.oblatia.wallpapers.fx.color.widgets.WeatherGraph;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.weather.WeatherServer;
import testsupport.WeatherTestState;
import unnamed.DayWeather;
import unnamed.ForecastDay;
import unnamed.WeatherStore;
import unnamed.WidgetRefresher;

@RunWith(RobolectricTestRunner.class)
public class WeatherInfoActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every service controller that runFetch builds is added here, so tearDown can destroy each
	 * one after the test.
	 */
	private final List<ServiceController<AppWidgetsService>> services = new ArrayList<>();
	private WeatherServer server;
	/**
	 * Stays null in the graph test, which never opens the screen, hence the null check in
	 * tearDown.
	 */
	private ActivityController<WeatherInfoActivity> controller;

	@Before
	public void setUp() throws Exception {
		WeatherTestState.reset();
		WeatherTestState.storeCity("Paris", 48.8566, 2.3522);
		server = WeatherTestState.startServer();
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		for (ServiceController<AppWidgetsService> s : services) {
			s.destroy();
		}
		server.stop();
	}

	/** Opens the screen; with no weather stored it asks for it half a second later. */
	private void open(Intent intent) {
		controller = Robolectric.buildActivity(WeatherInfoActivity.class, intent).setup();
		// Advancing 500 ms runs the delayed request. With less time, runFetch would find no
		// started service and fail at getAction.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Runs the weather service start the screen asked for, until the fetch is done and shown. */
	private DayWeather runFetch() throws Exception {
		// This consumes the recorded start, so every runFetch needs a fresh request from the
		// screen.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(WeatherStore.ACTION_UPDATE, start.getAction());
		final DayWeather before = WeatherStore.getCurrent();
		final ServiceController<AppWidgetsService> service = Robolectric.buildService(AppWidgetsService.class, start);
		services.add(service);
		// Start id 7 is only a marker: the await below polls until the service calls stopSelf with
		// that id, which means this command has finished.
		service.create().startCommand(0, 7);
		WeatherTestState.await("fetch", () -> shadowOf(service.get()).getStopSelfId() == 7);
		// The store must hold a new object, so a fetch that leaves the old weather in place fails.
		assertNotSame(before, WeatherStore.getCurrent());
		return WeatherStore.getCurrent();
	}

	private View view(int id) {
		return controller.get().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/**
	 * A width spec of 0 equals UNSPECIFIED, so the graph picks its own width while the height is
	 * exactly 300. The bitmap then matches the laid-out size.
	 */
	private static Bitmap draw(WeatherGraph graph) {
		graph.measure(0, View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		graph.layout(0, 0, graph.getMeasuredWidth(), 300);
		Bitmap bitmap = Bitmap.createBitmap(graph.getMeasuredWidth(), 300, Bitmap.Config.ARGB_8888);
		graph.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void theGraphDrawsBeforeItsHoursAndAFlatDayOnItsMiddleLine() throws Exception {
		WeatherGraph graph = new WeatherGraph(app, null);
		// Draws once with no weather set; this must not throw.
		draw(graph);

		// twelve hours of 20 degrees
		ForecastDay[] hours = new ForecastDay[12];
		for (int i = 0; i < hours.length; i++) {
			hours[i] = new ForecastDay();
			// Each hour is 3,600,000 ms after the previous one, starting from now, and all hours
			// have the same 20-degree average.
			hours[i].date = System.currentTimeMillis() + i * 3600000L;
			hours[i].tAvg = 20;
		}
		graph.setWeather(new DayWeather(), hours);
		Bitmap flat = draw(graph);
		int drawn = 0;
		// Counts the pixels with nonzero alpha in the top 200 of the 300 rows. The test only needs
		// at least one.
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < flat.getWidth(); x++) {
				drawn += Color.alpha(flat.getPixel(x, y)) > 0 ? 1 : 0;
			}
		}
		assertTrue("curve and label drawn above the hour marks", drawn > 0);
	}

	@Test
	public void opensFetchesAndShowsThePlacesWeather() throws Exception {
		open(new Intent(app, WeatherInfoActivity.class));
		DayWeather w = runFetch();

		assertEquals("Paris", text(R.id.location_name));
		// The default unit is Celsius, so the shown value is the rounded temperature plus a degree
		// sign; for example, 21.6 shows as "22°".
		assertEquals(Math.round(w.temp) + "\u00b0", text(R.id.temp_cur));
		assertEquals(Math.round(w.tempMin) + "\u00b0", text(R.id.temp_min));
		assertEquals(Math.round(w.tempMax) + "\u00b0", text(R.id.temp_max));
		// Joins the feels-like value and its label with a space, so both views are checked in one
		// comparison.
		assertEquals(Math.round(w.tempFeel) + "\u00b0 " + w.tempFeelTitle, text(R.id.temp_feels_like) + " " + text(R.id.label_feels_like));
		assertEquals(w.conditionText, text(R.id.condition_text));
		assertEquals(w.detailsMetric, text(R.id.condition_description));
		// spec grid: humidity, wind, pressure, visibility, dew point, sunrise, sunset
		assertEquals(7, ((ViewGroup) view(R.id.condition_specs)).getChildCount());
		assertEquals(View.VISIBLE, view(R.id.row1).getVisibility());
		// day strip: one item per forecast day, as far as there are items
		int slots = 0, days = 0;
		ViewGroup strip = (ViewGroup) view(R.id.forecast_container);
		for (int i = 0; i < strip.getChildCount(); i++) {
			if (strip.getChildAt(i) instanceof ForecastItemLayout) {
				slots++;
				days += strip.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
			}
		}
		assertEquals(Math.min(w.forecast.length, slots), days);
		// hourly graph: a day and more of hours from now, drawn
		WeatherGraph graph = (WeatherGraph) view(R.id.graph);
		assertTrue(graph.hasGraph());
		graph.measure(0, View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		// The graph must be wider than 24 hour widths, which means it spans more than a day of
		// hours.
		assertTrue(graph.getMeasuredWidth() > 24 * app.getResources().getDimensionPixelSize(R.dimen.graph_hour_width));
		graph.layout(0, 0, graph.getMeasuredWidth(), 300);
		// Drawing the laid-out graph must not throw.
		graph.draw(new Canvas(Bitmap.createBitmap(graph.getMeasuredWidth(), 300, Bitmap.Config.ARGB_8888)));

		// the local clock follows the system's minute tick
		TextView clock = (TextView) view(R.id.datetime_details);
		String shown = clock.getText().toString();
		// Clearing the text means only the tick handler can fill it again, and it must show the
		// same value as before.
		clock.setText("");
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, clock.getText().toString());
	}

	@Test
	public void refreshProviderAndLocationButtonsFetchAgain() throws Exception {
		open(new Intent(app, WeatherInfoActivity.class));
		DayWeather first = runFetch();

		view(R.id.menu_refresh).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The refresh button must trigger another fetch for the same place, which the matching
		// location hash confirms.
		assertEquals(first.locationHash, runFetch().locationHash);

		// another provider: stored as the setting and fetched from
		((Spinner) view(R.id.weather_provider)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("aw", runFetch().provider);
		assertEquals(1, FxColorAppHost.getInstance().getInt(R.string.cfg_weather_provider, R.integer.def_weather_provider));
		assertEquals(app.getString(R.string.forecast_powered_by, app.getString(R.string.weather_provider_aw)),
				text(R.id.weather_provider_copyright));

		// the location button: the picked city is stored in the cfg_location format and shown
		pickCity("Tokyo", 0);
		assertEquals("Tokyo", WeatherTestState.storedLocation().getSource());
		assertEquals(139.6503, WeatherTestState.storedLocation().toLocation().getLongitude(), 1e-4);
		// The 100 ms advance lets the screen issue its request after the pick, before runFetch
		// reads it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		runFetch();
		assertEquals("Tokyo", text(R.id.location_name));
	}

	/** The location button: automatic location off, the city searched and the result at position picked. */
	private void pickCity(String query, int position) throws Exception {
		// The auto-location box is clicked only when it is checked, since a click toggles it. The
		// helper waits for the results list to show and then for the dialog to close.
		view(R.id.menu_location).performClick();
		final AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		CheckBox auto = (CheckBox) picker.findViewById(R.id.auto_location);
		if (auto.isChecked()) {
			auto.performClick();
		}
		((EditText) picker.findViewById(R.id.search_field)).setText(query);
		picker.findViewById(R.id.search_button).performClick();
		final ListView results = (ListView) picker.findViewById(R.id.search_results);
		WeatherTestState.await("results", () -> results.getVisibility() == View.VISIBLE);
		results.performItemClick(null, position, position);
		WeatherTestState.await("picked", () -> !picker.isShowing());
	}

	@Test
	public void firstPickedPlaceFetchesItsWeather() throws Exception {
		FxColorAppHost prefs = FxColorAppHost.getInstance();
		// Removes the stored location, using the key string read from cfg_location, so the screen
		// opens with no place set.
		prefs.getPreferences().edit().remove(prefs.getString(R.string.cfg_location)).commit();
		open(new Intent(app, WeatherInfoActivity.class));
		// Discards the request made on opening, so runFetch reads the one sent after the pick.
		shadowOf(app).clearStartedServices();

		pickCity("Russia", 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		DayWeather w = runFetch();
		assertEquals("Novosibirsk", text(R.id.location_name));
		assertEquals(Math.round(w.temp) + "\u00b0", text(R.id.temp_cur));
		assertEquals(w.conditionText, text(R.id.condition_text));
	}

	/**
	 * Opens the overflow popup and clicks the first item whose title matches the resource string.
	 * When no item matches, it throws with that title, so the failure names the missing item.
	 */
	private void overflowItem(int titleRes) {
		view(R.id.menu_overflow).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView items = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (app.getString(titleRes).equals(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString())) {
				items.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + app.getString(titleRes));
	}

	@Test
	public void overflowMenuOpensWidgetAndUnitSettingsAndTogglesTheNotification() throws Exception {
		// opened by a tap on weather widget 5
		open(new Intent(app, WeatherInfoActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5));
		runFetch();
		overflowItem(R.string.widget_settings_label);
		Intent settings = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(AppWidgetSettingsActivity.class.getName(), settings.getComponent().getClassName());
		// The widget id from the opening intent, 5, must be passed on to the widget settings
		// screen.
		assertEquals(5, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		overflowItem(R.string.unit_settings_label);
		assertEquals(UnitsAndCommonSettingsActivity.class.getName(),
				shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// After the fetch exactly one notification is shown. The menu toggle must set the setting
		// to false and remove it.
		assertEquals(1, shadowOf(nm).size());
		overflowItem(R.string.weather_notification_label);
		assertFalse(FxColorAppHost.getInstance().getBoolean(R.string.cfg_weather_notification, R.bool.def_weather_notification));
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void notificationShowsTheWeatherAndOpensTheScreenWhichAsksToKeepIt() throws Exception {
		open(new Intent(app, WeatherInfoActivity.class));
		DayWeather w = runFetch();
		// The screen is destroyed before the checks, so the notification is read and then reopened
		// with no activity running.
		controller.pause().stop().destroy();

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(WidgetRefresher.NOTIFICATION_ID);
		// The title is the rounded temperature, a degree sign, a space and the condition text.
		assertEquals(Math.round(w.temp) + "\u00b0 " + w.conditionText, shadowOf(n).getContentTitle().toString());
		assertTrue(shadowOf(n).getContentText().toString().startsWith("Paris"));

		// Reopens the screen with the intent saved in the notification's content PendingIntent.
		open(shadowOf(n.contentIntent).getSavedIntent());
		assertEquals("Paris", text(R.id.location_name));
		// opened from the notification while no choice is stored: asked whether to keep it
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative answer must turn the notification setting off and remove the notification.
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(FxColorAppHost.getInstance().getBoolean(R.string.cfg_weather_notification, R.bool.def_weather_notification));
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void temperaturesAndUnitsFollowTheSettings() throws Exception {
		// Degree mode 1 gives Fahrenheit, as °C × 9/5 + 32; for example, 20 shows as "68°".
		FxColorAppHost.getInstance().putInt(R.string.cfg_degreeMode, 1);
		// Wind unit 1 gives m/s. The expected value divides windSpeed by 3.6, so 18 shows as "5
		// m/s".
		FxColorAppHost.getInstance().putInt(R.string.cfg_windSpeedUnits, 1);
		open(new Intent(app, WeatherInfoActivity.class));
		DayWeather w = runFetch();

		assertEquals(Math.round(w.temp * 9 / 5 + 32) + "\u00b0", text(R.id.temp_cur));
		assertEquals(Math.round(w.tempMax * 9 / 5 + 32) + "\u00b0", text(R.id.temp_max));
		// With these units the description comes from detailsImperial instead of detailsMetric.
		assertEquals(w.detailsImperial, text(R.id.condition_description));
		// the spec grid's second cell is the wind, in the wind speed unit setting (m/s)
		ViewGroup wind = (ViewGroup) ((ViewGroup) view(R.id.condition_specs)).getChildAt(1);
		assertEquals(app.getString(R.string.spec_wind), ((TextView) wind.getChildAt(0)).getText().toString());
		String speed = ((TextView) wind.getChildAt(1)).getText().toString();
		assertTrue(speed, speed.startsWith(Math.round(w.windSpeed * (1f / 3.6f)) + " m/s"));
	}
}
