package unnamed;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SolarCalculatorTest {

	private static long utc(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		// Calendar months are 0-based; clear() leaves seconds and milliseconds at 0.
		c.set(year, month - 1, day, hour, minute);
		return c.getTimeInMillis();
	}

	/** The calculator at a place given as Android reports it (east longitudes positive). */
	private static SolarCalculator at(double lat, double lon) {
		Location l = new Location("network");
		l.setLatitude(lat);
		l.setLongitude(lon);
		GpsFix fix = new GpsFix();
		fix.update(l);
		SolarCalculator calc = new SolarCalculator();
		calc.setLocation(fix);
		return calc;
	}

	@Test
	public void sunElevationFollowsSeasonHourAndEastLongitude() {
		SolarCalculator london = at(51.5074, -0.1278);
		// At solstice noon the sun is near 90 - 51.5 + 23.4 = 61.9 degrees in June and 90 - 51.5 -
		// 23.4 = 15.1 in December.
		assertEquals(61.9, london.sunElevation(utc(2024, 6, 21, 12, 0)), 0.1);
		assertEquals(15.1, london.sunElevation(utc(2024, 12, 21, 12, 0)), 0.1);
		// At midnight it is at 51.5 + 23.4 - 90 = -15.1 degrees.
		assertEquals(-15.1, london.sunElevation(utc(2024, 6, 21, 0, 0)), 0.1);
		// Tokyo's noon is near 02:40 UTC: east of Greenwich the sun is high while London's night
		assertEquals(54.2, at(35.6762, 139.6503).sunElevation(utc(2024, 3, 20, 2, 40)), 0.1);
		// and below the horizon in the west at the same moment
		assertEquals(true, at(40.7128, -74.0060).sunElevation(utc(2024, 3, 20, 2, 40)) < -30);
	}
}
