/*
 * Checks preference-backed storage. WidgetConfig saves into a preference file for each widget, one
 * key per field name, and loads back into a new object. WeatherInfo saves and loads through
 * PrefsSetter and PrefsGetter using a key prefix. The tests read the raw SharedPreferences to see
 * which keys were written, removed or left out.
 */
package tiny.lib.sorm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.oblatia.wallpapers.fx.color.appwidget.WidgetConfig;
import com.oblatia.wallpapers.fx.color.appwidget.WidgetModel;
import com.oblatia.weather.WeatherInfo;
import com.oblatia.weather.WindDirection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Fields stored in preferences under prefix + field name and read back, through the program's
 * stored types: a widget's settings (SormObject) and the last weather (Entity).
 */
@RunWith(RobolectricTestRunner.class)
public class SormTest {

	@Test
	public void widgetSettingsAreSavedUnderTheFieldNamesAndLoadedBack() {
		WidgetConfig config = new WidgetConfig();
		// Defaults come first, so the fields not set here still hold normal values for the round
		// trip.
		config.loadDefaults();
		config.appWidgetId = 9001;
		config.model = WidgetModel.fromName(WidgetModel.CLOCK);
		config.typeface = "serif";
		config.clockTextSize = 48;
		config.showWind = !config.showWind;
		config.save();

		// The file name is "widget_" plus the widget id, so 9001 gives widget_9001.
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("widget_9001", Context.MODE_PRIVATE);
		assertEquals("serif", prefs.getString("typeface", null));
		assertEquals(48, prefs.getInt("clockTextSize", 0));
		// the private model name is stored, the ignored fields are not
		assertEquals(WidgetModel.CLOCK, prefs.getString("modelName", null));
		assertFalse(prefs.contains("model"));
		assertFalse(prefs.contains("appWidgetId"));

		// forWidgetId reads that file into a new object, and the model comes back as the same
		// instance as before.
		WidgetConfig loaded = WidgetConfig.forWidgetId(9001);
		assertNotSame(config, loaded);
		assertEquals("serif", loaded.typeface);
		assertEquals(48, loaded.clockTextSize);
		assertEquals(config.showWind, loaded.showWind);
		assertEquals(config.clockTextColor, loaded.clockTextColor);
		assertSame(config.model, loaded.model);

		WidgetConfig copy = (WidgetConfig) loaded.copy();
		assertEquals("serif", copy.typeface);
		assertSame(loaded.model, copy.model);
		// copy carries the settings but not the widget id, which is left at 0.
		assertEquals(0, copy.appWidgetId);
	}

	@Test
	public void weatherIsSavedWithItsEnumAndLoadedBackWhereStored() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("weather", Context.MODE_PRIVATE);
		WeatherInfo info = new WeatherInfo();
		info.lastUpdate = 1700000000123L;
		info.temp = -3.5f;
		info.condition = 7;
		info.windDir = WindDirection.SW;
		info.locationName = "Oslo";
		// The setter wraps an editor that already holds a stale p_conditionText, and it writes
		// each key as "p_" plus the field name.
		PrefsSetter setter = new PrefsSetter(prefs.edit().putString("p_conditionText", "stale"), "p_");
		info.save(setter);
		assertTrue(setter.commit());
		// a null field removes its key
		assertFalse(prefs.contains("p_conditionText"));
		// The enum is stored by its name.
		assertEquals("SW", prefs.getString("p_windDir", null));

		WeatherInfo back = new WeatherInfo();
		// This is set before load to show that a missing key leaves its field untouched.
		back.conditionText = "kept";
		back.load(new PrefsGetter(prefs, "p_"));
		assertEquals(1700000000123L, back.lastUpdate);
		assertEquals(-3.5f, back.temp, 0f);
		assertEquals(7, back.condition);
		assertSame(WindDirection.SW, back.windDir);
		assertEquals("Oslo", back.locationName);
		// a field with nothing stored keeps its value
		assertEquals("kept", back.conditionText);
		assertNull(back.provider);
	}
}
