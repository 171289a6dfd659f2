/*
 * Checks TextFormatter's temperature, wind-speed and graph-hour output against the settings held
 * by FxColorAppHost, with WeatherTestState.reset() run before each test. The first test changes
 * the degree mode and wind units with putInt part way through, so its later assertions depend on
 * running in the order written.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.oblatia.wallpapers.fx.color.app.FxColorAppHost;
import com.oblatia.wallpapers.fx.color.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.WeatherTestState;

@RunWith(RobolectricTestRunner.class)
public class TextFormatterTest {

	@Before
	public void setUp() throws Exception {
		WeatherTestState.reset();
	}

	@Test
	public void temperaturesAndWindInTheUnitsOfTheSettings() {
		FxColorAppHost prefs = FxColorAppHost.getInstance();
		assertEquals("21.5\u00b0", TextFormatter.formatTemp(21.5f, false));
		assertEquals("22\u00b0", TextFormatter.formatTemp(21.5f, true));
		assertTrue(TextFormatter.needsRounding(20f, 21.5f));

		// With degree mode 1 the output is in Fahrenheit: 0 gives 32, -40 stays -40, and 21.5
		// gives 70.7.
		prefs.putInt(R.string.cfg_degreeMode, 1);
		assertEquals("32\u00b0", TextFormatter.formatTemp(0f, false));
		assertEquals("-40\u00b0", TextFormatter.formatTemperature(-40f));
		assertEquals("70.7\u00b0", TextFormatter.formatTemp(21.5f, false));
		// 25 C is a whole 77 F, 21 C is 69.8 F
		assertFalse(TextFormatter.needsRounding(25f));
		assertTrue(TextFormatter.needsRounding(21f));
		// -20 C is -4 F and needs a sign, while -15 C is 5 F and does not.
		assertTrue(TextFormatter.needsSign(new Float[] { 5f, -20f }));
		assertFalse(TextFormatter.needsSign(new Float[] { 5f, -15f }));

		String[] expected = { "36 km/h", "10 m/s", "22 mph", "19 kn" };
		for (int units = 0; units < expected.length; units++) {
			// Each unit index turns the same 36 km/h into its own unit, rounded: 10 m/s, 22.4 mph
			// and 19.4 kn.
			prefs.putInt(R.string.cfg_windSpeedUnits, units);
			assertEquals(expected[units], TextFormatter.formatWindSpeed(36f));
		}
	}

	@Test
	public void graphHourLabelsWrapPastMidnight() {
		assertEquals("01", TextFormatter.formatHour(1, 25));
		assertEquals("AM 12", TextFormatter.formatHour(0, 24));
		assertEquals("12 PM", TextFormatter.formatHour(2, 12));
	}
}
