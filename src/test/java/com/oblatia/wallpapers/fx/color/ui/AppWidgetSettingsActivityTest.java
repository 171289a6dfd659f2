/*
 * Drives the widget settings screen under Robolectric and checks what each choice does to a real
 * widget. WidgetHost places a widget and the settings activity is opened for its id. Preferences
 * and the dialogs they open are then worked through SettingsScreen. After the activity ends,
 * WidgetHost.runService() redraws the widget, so its views, its clock bitmap and its stored
 * WidgetConfig can be inspected. The last three helpers compare clock bitmaps: the preview's clock
 * image, the alpha masks of two bitmaps, and the colour of the first fully opaque pixel.
 */
package com.oblatia.wallpapers.fx.color.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.CheckBoxPreference;
import android.util.SparseArray;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.oblatia.wallpapers.fx.color.appwidget.AppWidgetsService;
import com.oblatia.wallpapers.fx.color.appwidget.WidgetConfig;
import com.oblatia.wallpapers.fx.color.appwidget.WidgetModel;
import com.oblatia.wallpapers.fx.color.free.R;
import com.oblatia.wallpapers.fx.color.free.widgets.MyWidget3x2;
import com.oblatia.wallpapers.fx.color.free.widgets.MyWidget4x1;
import com.oblatia.wallpapers.fx.color.free.widgets.MyWidget4x2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.weather.WeatherServer;
import testsupport.SettingsScreen;
import testsupport.WeatherTestState;
import testsupport.WidgetHost;
import unnamed.AppEntry;
import unnamed.DayWeather;
import unnamed.WidgetBgItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppWidgetSettingsActivityTest {

	@Before
	public void setUp() throws Exception {
		// Resets the shared weather test state before every test, so each test starts from the
		// same weather data.
		WeatherTestState.reset();
	}

	@Test
	public void layoutListOffersTheModelsThatFitAndTheWidgetIsDrawnInTheChosenOne() throws Exception {
		// The widget is bound at 250 by 40 dp, so every listed model must have a minimum width of
		// at most 250 and a minimum height of at most 40.
		int id = WidgetHost.bind(MyWidget4x1.class, 250, 40);
		AppWidgetSettingsActivity a = WidgetHost.openSettings(id);
		SettingsScreen.tap(a, SettingsScreen.pref(a, R.string.cfg_widgetLayout));
		ListView models = ShadowAlertDialog.getLatestDialog().findViewById(R.id.list);
		int chosen = -1;
		for (int i = 0; i < models.getAdapter().getCount(); i++) {
			WidgetModel m = (WidgetModel) models.getAdapter().getItem(i);
			// Besides fitting the size, no entry may be the weather-clock model; the model name is
			// the assertion message, so a failing entry is named.
			assertTrue(m.name, m.minWidthDp <= 250 && m.minHeightDp <= 40 && !m.name.equals(WidgetModel.WEATHER_CLOCK));
			// Keeps the index of the last entry named WEATHER_3x1; entries with other names leave
			// the previous value unchanged.
			chosen = WidgetModel.WEATHER_3x1.equals(m.name) ? i : chosen;
		}
		models.performItemClick(null, chosen, chosen);
		SettingsScreen.idle();
		shadowOf(a).clickMenuItem(R.id.add);
		WidgetHost.runService();

		// The 3x1 weather model draws a temperature text but no forecast row, which tells it apart
		// from the larger models.
		assertNotNull(WidgetHost.view(id).findViewById(R.id.temp_text));
		assertNull(WidgetHost.view(id).findViewById(R.id.forecast_row));
		// saved in widget_<id>: read back as after a restart of the process
		((SparseArray<?>) ReflectionHelpers.getStaticField(WidgetConfig.class, "configCache")).clear();
		// With the cache emptied, forWidgetId has to rebuild the config from stored preferences,
		// so the model name must have been written out and not only kept in memory.
		assertEquals(WidgetModel.WEATHER_3x1, WidgetConfig.forWidgetId(id).model.name);
	}

	@Test
	public void typefaceAndColourChosenInTheSettingsShowInThePreviewAndTheDrawnWidget() throws Exception {
		int id = WidgetHost.add(MyWidget3x2.class, 180, 110);
		// The clock is captured before any change, as the baseline for the shape comparison at the
		// end.
		Bitmap before = WidgetHost.clock(id);

		AppWidgetSettingsActivity a = openFromWeatherInfoMenu(id);
		// Opened from an existing widget's weather screen, the settings show no location
		// preference.
		assertNull(a.findPreference(a.getString(R.string.cfg_location)));
		SettingsScreen.tap(a, SettingsScreen.pref(a, R.string.cfg_clockTypeface));
		AlertDialog typefaces = ShadowAlertDialog.getLatestAlertDialog();
		String current = WidgetConfig.forWidgetId(id).typeface;
		// Picks a typeface other than the current one: entry 4, or entry 5 when entry 4 is already
		// in use, so the glyphs are sure to change.
		int other = current.equals(typefaces.getListView().getAdapter().getItem(4)) ? 5 : 4;
		shadowOf(typefaces).clickOnItem(other);
		SettingsScreen.idle();

		SettingsScreen.tap(a, SettingsScreen.pref(a, R.string.cfg_clockTextColor));
		GridView swatches = SettingsScreen.find(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), GridView.class);
		int colour = (Integer) swatches.getAdapter().getItem(2);
		swatches.performItemClick(null, 2, 2);
		SettingsScreen.idle();
		// OR-ing with 0xFF000000 sets full alpha, so a swatch value such as 0x3366CC compares as
		// 0xFF3366CC with the opaque pixel that opaqueColour returns.
		assertEquals(colour | 0xFF000000, opaqueColour(previewClock(a)));

		a.onBackPressed();
		// Back confirms the changes, and the screen must report RESULT_OK before the service
		// redraws the widget.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		WidgetHost.runService();
		Bitmap after = WidgetHost.clock(id);
		assertEquals(colour | 0xFF000000, opaqueColour(after));
		// A different alpha mask shows that the typeface change reached the drawn clock; a colour
		// change alone would leave sameShape true.
		assertFalse(sameShape(before, after));
		assertEquals(typefaces.getListView().getAdapter().getItem(other), WidgetConfig.forWidgetId(id).typeface);
	}

	@Test
	public void dateFormatBackgroundAndTintChosenAreDrawnAfterLeavingWithHome() throws Exception {
		int id = WidgetHost.add(MyWidget4x2.class, 250, 110);
		// The activity is built by hand so the intent can carry widget_exists and the controller
		// stays at hand for userLeaving().
		ActivityController<AppWidgetSettingsActivity> c = Robolectric.buildActivity(AppWidgetSettingsActivity.class,
				WidgetHost.configureIntent(id).putExtra("widget_exists", true)).setup();
		AppWidgetSettingsActivity a = c.get();
		SettingsScreen.idle();

		SettingsScreen.tap(a, SettingsScreen.pref(a, R.string.cfg_dateFormat));
		AlertDialog formats = ShadowAlertDialog.getLatestAlertDialog();
		int iso = -1;
		for (int i = 0; i < formats.getListView().getAdapter().getCount(); i++) {
			if (formats.getListView().getAdapter().getItem(i).equals("yyyy-MM-dd")) {
				iso = i;
			}
		}
		shadowOf(formats).clickOnItem(iso);

		// The background row holds two adapter views: list1 with the background kinds and list2
		// with the tints, both of WidgetBgItem entries.
		View bg = SettingsScreen.row(a, SettingsScreen.pref(a, R.string.cfg_widgetBg));
		Adapter kinds = ((AdapterView<?>) bg.findViewById(R.id.list1)).getAdapter();
		int square = -1;
		for (int i = 0; i < kinds.getCount(); i++) {
			if (((WidgetBgItem) kinds.getItem(i)).key.equals("square")) {
				square = i;
			}
		}
		((AdapterView<?>) bg.findViewById(R.id.list1)).performItemClick(null, square, square);
		AdapterView<?> tints = bg.findViewById(R.id.list2);
		// The eighth tint's value is kept so its alpha can be compared with the drawn background's
		// image alpha.
		int tint = ((WidgetBgItem) tints.getAdapter().getItem(7)).value;
		tints.performItemClick(null, 7, 7);
		SettingsScreen.idle();

		// userLeaving simulates leaving with Home; the screen must finish itself, and the choices
		// must still reach the widget.
		c.userLeaving();
		assertTrue(a.isFinishing());
		WidgetHost.runService();
		// The expected text is today's date in the same pattern, so the check holds on whatever
		// day the test runs.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), WidgetHost.text(id, R.id.date_text));
		ImageView background = WidgetHost.view(id).findViewById(R.id.widget_bg);
		// The drawable shadow records the resource id the drawable was created from, which
		// identifies the square background.
		assertEquals(R.drawable.widget_bg_square, shadowOf(background.getDrawable()).getCreatedFromResId());
		assertEquals(Color.alpha(tint), background.getImageAlpha());
	}

	@Test
	public void cancelReturnsCanceledAndSavesNothing() throws Exception {
		int id = WidgetHost.bind(MyWidget4x2.class, 250, 110);
		AppWidgetSettingsActivity a = WidgetHost.openSettings(id);
		SettingsScreen.tap(a, SettingsScreen.pref(a, R.string.cfg_showMinMax));
		// Drains every service start queued so far, so the check after cancel sees only starts
		// that cancel itself causes.
		while (shadowOf(WidgetHost.context()).getNextStartedService() != null) {
		}
		a.findViewById(R.id.cancel).performClick();

		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertNull(shadowOf(WidgetHost.context()).getNextStartedService());
		assertTrue(a.getSharedPreferences("widget_" + id, 0).getBoolean("showMinMax", false));
	}

	@Test
	public void resetAsksAndRestoresTheDefaults() throws Exception {
		int id = WidgetHost.add(MyWidget4x2.class, 250, 110);
		AppWidgetSettingsActivity a = WidgetHost.openSettings(id);
		CheckBoxPreference minMax = (CheckBoxPreference) SettingsScreen.pref(a, R.string.cfg_showMinMax);
		SettingsScreen.tap(a, minMax);
		// The first tap turns the checkbox off, so a checked state after reset can only come from
		// the defaults.
		assertFalse(minMax.isChecked());

		shadowOf(a).clickMenuItem(R.id.reset);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.confirm_widget_reset), shadowOf(ask).getMessage().toString());
		// The positive button of the confirmation performs the reset.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SettingsScreen.idle();
		assertTrue(minMax.isChecked());

		a.onBackPressed();
		assertTrue(a.getSharedPreferences("widget_" + id, 0).getBoolean("showMinMax", false));
	}

	@Test
	public void tapAppPickedFromTheInstalledAppsIsOpenedByAClockTap() throws Exception {
		ComponentName watch = new ComponentName("com.example.watch", "com.example.watch.Main");
		// A launcher activity is registered with the shadow package manager so it appears among
		// the installed apps the picker lists.
		shadowOf(WidgetHost.context().getPackageManager()).addActivityIfNotPresent(watch);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(WidgetHost.context().getPackageManager()).addIntentFilterForActivity(watch, launcher);
		int id = WidgetHost.add(MyWidget3x2.class, 180, 110);

		AppWidgetSettingsActivity a = WidgetHost.openSettings(id);
		SettingsScreen.tap(a, SettingsScreen.pref(a, R.string.cfg_clockApp));
		AlertDialog apps = null;
		// The app list dialog may appear only after later work, so this polls up to 500 times,
		// sleeping 10 ms and idling the looper each round, about five seconds in all.
		for (int i = 0; i < 500 && (apps = ShadowAlertDialog.getLatestAlertDialog()) == null; i++) {
			Thread.sleep(10);
			SettingsScreen.idle();
		}
		Adapter list = apps.getListView().getAdapter();
		int pick = -1;
		for (int i = 0; i < list.getCount(); i++) {
			if (watch.equals(((AppEntry) list.getItem(i)).intent.getComponent())) {
				pick = i;
			}
		}
		shadowOf(apps).clickOnItem(pick);
		a.onBackPressed();
		WidgetHost.runService();
		// Empties the started-activity queue so the assertion below reads the activity started by
		// the clock tap and nothing earlier.
		while (shadowOf(WidgetHost.context()).getNextStartedActivity() != null) {
		}

		WidgetHost.view(id).findViewById(R.id.clock_image).performClick();
		WidgetHost.runService();
		assertEquals(watch, shadowOf(WidgetHost.context()).getNextStartedActivity().getComponent());
	}

	@Test
	public void newWeatherWidgetOffersTheLocationAndTheUnitsApplyToEveryWidget() throws Exception {
		// The weather server serves this test only and is stopped in finally even when an
		// assertion fails.
		WeatherServer server = WeatherTestState.startServer();
		try {
			WidgetHost.setManualLocation("55.7558;-37.6173;0;0;Moscow;Moscow");
			// The forecast fetched here supplies the temperature the widgets are expected to show.
			DayWeather weather = WidgetHost.fetchWeather();
			// An existing widget placed before the new one, to check that the unit change reaches
			// it too.
			int first = WidgetHost.add(MyWidget4x2.class, 250, 110);

			int id = WidgetHost.bind(MyWidget4x2.class, 250, 110);
			AppWidgetSettingsActivity a = WidgetHost.openSettings(id);
			// A new weather widget, unlike one opened from the info screen, shows the location
			// preference.
			assertNotNull(a.findPreference(a.getString(R.string.cfg_location)));
			SettingsScreen.tap(a, SettingsScreen.pref(a, R.string.cfg_degreeMode));
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			SettingsScreen.idle();
			shadowOf(a).clickMenuItem(R.id.add);
			WidgetHost.runService();

			// Celsius to Fahrenheit as C*9/5+32, rounded, plus a degree sign; a temp of 20 gives
			// 20*9/5+32 = 68 and the text 68°.
			String fahrenheit = Math.round(weather.temp * 9 / 5 + 32) + "\u00b0";
			assertEquals(fahrenheit, WidgetHost.text(id, R.id.temp_text));
			assertEquals(fahrenheit, WidgetHost.text(first, R.id.temp_text));
		} finally {
			server.stop();
		}
	}

	/** The settings screen as WeatherInfoActivity's menu opens it for the widget it was opened from. */
	private static AppWidgetSettingsActivity openFromWeatherInfoMenu(int id) {
		Intent info = new Intent(WidgetHost.context(), WeatherInfoActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		WeatherInfoActivity weather = Robolectric.buildActivity(WeatherInfoActivity.class, info).setup().get();
		SettingsScreen.idle();
		// Picks the widget settings menu entry; the started intent must target the settings
		// activity with the same widget id before the settings activity is built from it.
		weather.onMenuItemClick(R.id.widget_settings, null);
		Intent settings = shadowOf(weather).getNextStartedActivity();
		assertEquals(AppWidgetSettingsActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals(id, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		AppWidgetSettingsActivity a = Robolectric.buildActivity(AppWidgetSettingsActivity.class, settings).setup().get();
		SettingsScreen.idle();
		return a;
	}

	private static Bitmap previewClock(AppWidgetSettingsActivity a) {
		// widgetFrame holds the live preview; its clock image is a BitmapDrawable whose bitmap is
		// returned.
		ImageView clock = a.widgetFrame.findViewById(R.id.clock_image);
		return ((BitmapDrawable) clock.getDrawable()).getBitmap();
	}

	/** Same size and the same pixels drawn (whatever their colour). */
	private static boolean sameShape(Bitmap x, Bitmap y) {
		// Bitmaps of different sizes count as different shapes without any pixel being compared.
		if (x.getWidth() != y.getWidth() || x.getHeight() != y.getHeight()) {
			return false;
		}
		for (int j = 0; j < x.getHeight(); j++) {
			for (int i = 0; i < x.getWidth(); i++) {
				// Only alpha is compared, so a recoloured clock with the same glyphs still counts
				// as the same shape.
				if (Color.alpha(x.getPixel(i, j)) != Color.alpha(y.getPixel(i, j))) {
					return false;
				}
			}
		}
		return true;
	}

	/** The colour of the fully opaque pixels of a one-colour drawing. */
	private static int opaqueColour(Bitmap b) {
		for (int y = 0; y < b.getHeight(); y++) {
			for (int x = 0; x < b.getWidth(); x++) {
				// Scans rows top to bottom and returns the first pixel with alpha 255; partly
				// transparent edge pixels are passed over.
				if (Color.alpha(b.getPixel(x, y)) == 255) {
					return b.getPixel(x, y);
				}
			}
		}
		// A bitmap with no fully opaque pixel fails the test instead of yielding a colour.
		throw new AssertionError("nothing drawn");
	}
}
