/*
 * Checks the widget providers of every size. Each size gets the settings activity as its configure
 * screen and, once added, draws its model's parts with London weather from the test server. The
 * clock is sized from the options the host gives, and deleting a widget removes its settings file.
 * setUp resets the shared weather test state so each test starts from the same stored weather.
 */
package com.oblatia.wallpapers.fx.color.free.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblatia.wallpapers.fx.color.appwidget.WidgetConfig;
import com.oblatia.wallpapers.fx.color.appwidget.WidgetModel;
import com.oblatia.wallpapers.fx.color.free.R;
import com.oblatia.wallpapers.fx.color.ui.AppWidgetSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import standin.weather.WeatherServer;
import testsupport.WeatherTestState;
import testsupport.WidgetHost;
import unnamed.DayWeather;
import unnamed.TextFormatter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyWidgetTest {

	/**
	 * The date line format (short weekday, day, full month), applied with the default locale and
	 * time zone.
	 */
	private static final String TODAY_PATTERN = "EEE, d MMMM";

	@Before
	public void setUp() throws Exception {
		WeatherTestState.reset();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void everySizeAddedGetsItsSettingsAndAfterAddDrawsItsModelWithTheServersWeather() throws Exception {
		WeatherServer server = WeatherTestState.startServer();
		try {
			WidgetHost.setManualLocation("51.5074;0.1278;0;0;London;London");
			DayWeather weather = WidgetHost.fetchWeather();
			// Each row holds the provider class, then the width and height passed to bind.
			Object[][] sizes = {
					{MyWidget1x1.class, 40, 40}, {MyWidget2x1.class, 110, 40}, {MyWidget3x1.class, 180, 40},
					{MyWidget3x2.class, 180, 110}, {MyWidget4x1.class, 250, 40}, {MyWidget4x2.class, 250, 110},
					{MyWidget4x3.class, 250, 180}, {MyWidget5x1.class, 320, 40}, {MyWidget5x2.class, 320, 110},
					{MyWidget5x3.class, 320, 180}};
			for (Object[] size : sizes) {
				Class<? extends AppWidgetProvider> cls = (Class<? extends AppWidgetProvider>) size[0];
				int id = WidgetHost.bind(cls, (Integer) size[1], (Integer) size[2]);
				assertEquals(AppWidgetSettingsActivity.class.getName(), WidgetHost.configureIntent(id).getComponent().getClassName());
				AppWidgetSettingsActivity activity = WidgetHost.openSettings(id);
				shadowOf(activity).clickMenuItem(R.id.add);
				// Choosing add must return RESULT_OK, which confirms the widget to the host,
				// before the service pass draws it.
				assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
				WidgetHost.runService();

				WidgetModel model = WidgetConfig.forWidgetId(id).model;
				String what = cls.getSimpleName() + " " + model.name;
				// Every model shows at least one of date, temperature or forecast; otherwise none
				// of the checks below would run for it.
				assertTrue(what, model.hasDate || model.hasTemp || model.hasForecast());
				if (model.hasDate) {
					assertEquals(what, new SimpleDateFormat(TODAY_PATTERN).format(new Date()), WidgetHost.text(id, R.id.date_text));
					// More than 100 drawn pixels shows the clock bitmap is not blank.
					assertTrue(what, WidgetHost.drawnPixels(WidgetHost.clock(id)) > 100);
				}
				if (model.hasTemp) {
					assertEquals(what, TextFormatter.formatTemperature(weather.temp), WidgetHost.text(id, R.id.temp_text));
				}
				if (model.hasLocation) {
					assertEquals(what, "London", WidgetHost.text(id, R.id.location_text));
				}
				if (model.hasForecast()) {
					ViewGroup row = WidgetHost.view(id).findViewById(R.id.forecast_row);
					// Widgets 300 or more wide show one day more than the model's forecastDays;
					// only the 5x sizes, at 320, qualify.
					assertEquals(what, model.forecastDays + ((Integer) size[1] >= 300 ? 1 : 0), row.getChildCount());
					TextView first = row.getChildAt(0).findViewById(R.id.fc_temp);
					// The first forecast day reads max " / " min, each formatted by
					// formatTemperature.
					assertEquals(what, TextFormatter.formatTemperature(weather.forecast[0].tMax) + " / "
							+ TextFormatter.formatTemperature(weather.forecast[0].tMin), first.getText().toString());
				}
			}
		} finally {
			server.stop();
		}
	}

	@Test
	public void clockIsSizedByTheOptionsTheHostGives() throws Exception {
		int id = WidgetHost.add(MyWidget3x2.class, 180, 110);
		Bitmap large = WidgetHost.clock(id);

		// Shrinking the options to 110x40 and ticking must redraw a narrower clock no taller than
		// 60% of 40 times the density, plus 1 for rounding: at density 1 that is 25 px.
		WidgetHost.setOptions(MyWidget3x2.class, id, 110, 40, AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN);
		WidgetHost.broadcast(new Intent(Intent.ACTION_TIME_TICK));

		Bitmap small = WidgetHost.clock(id);
		float density = WidgetHost.context().getResources().getDisplayMetrics().density;
		assertTrue(small.getWidth() < large.getWidth());
		assertTrue(small.getHeight() <= 40 * density * 0.6f + 1);
	}

	@Test
	public void deletingAWidgetDropsItsSettingsFile() throws Exception {
		int id = WidgetHost.add(MyWidget4x2.class, 250, 110);
		Context context = WidgetHost.context();
		// Per-widget settings are kept in shared_prefs/widget_<id>.xml; the loop waits up to 200 ×
		// 10 ms = 2 s for the file, since it may appear after add returns.
		File file = new File(context.getDataDir(), "shared_prefs/widget_" + id + ".xml");
		for (int i = 0; i < 200 && !file.exists(); i++) {
			Thread.sleep(10);
		}
		assertTrue(file.exists());

		WidgetHost.delete(MyWidget4x2.class, id);
		// The file must be gone as soon as delete returns; there is no wait here.
		assertFalse(file.exists());
	}
}
