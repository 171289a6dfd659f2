package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GpsFixTest {

	/**
	 * A fix built from a network Location at the given place and time.
	 */
	private static GpsFix fix(double lat, double lon, long time) {
		Location l = new Location("network");
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(time);
		GpsFix f = new GpsFix();
		f.update(l);
		return f;
	}

	@Test
	public void storedTextRestoresTheSameFix() {
		// a city picked by hand, with its provider code
		GpsFix picked = fix(41.8781, -87.6298, 1000);
		// The false valid flag must also survive the trip through text.
		picked.valid = false;
		picked.setSource("Chicago");
		picked.label = "US-CHI";
		GpsFix back = new GpsFix(picked.serialize());
		// Serializing the restored fix gives the same text again.
		assertEquals(picked.serialize(), back.serialize());
		assertEquals(picked, back);
		assertFalse(back.valid);
		assertEquals(-87.6298, back.toLocation().getLongitude(), 1e-9);
		assertEquals("Chicago", back.getSource());

		// near the zero meridian and without a label: no exponent, no empty label
		GpsFix greenwich = fix(51.4779, -0.00015, 5000);
		GpsFix back2 = new GpsFix(greenwich.serialize());
		assertEquals(-0.00015, back2.toLocation().getLongitude(), 1e-12);
		assertNull(back2.label);
		assertEquals(greenwich, back2);

		// the unset location stays unset
		assertFalse(new GpsFix(new GpsFix().serialize()).hasValidRange());
		// An empty string gives an unset fix rather than failing.
		assertFalse(new GpsFix("").hasValidRange());
	}

	@Test
	public void equalWithinToleranceAndTenMinutes() {
		GpsFix a = fix(48.8566, 2.3522, 0);
		// 0.03 degrees off on each axis and exactly 600000 ms (10 minutes) later is still equal;
		// 0.04 degrees or one more ms is not.
		assertEquals(a, fix(48.8566 + 0.03, 2.3522 - 0.03, 600000));
		assertFalse(a.equals(fix(48.8566 + 0.04, 2.3522, 0)));
		assertFalse(a.equals(fix(48.8566, 2.3522, 600001)));

		// the place name holds only while the position stays within tolerance of where it was named
		a.setSource("Paris");
		a.update(fix(48.8566 + 0.02, 2.3522, 1000).toLocation());
		assertEquals("Paris", a.getSource());
		// 0.1 degrees north of the named place is beyond tolerance, so the name is dropped.
		a.update(fix(48.9566, 2.3522, 2000).toLocation());
		assertNull(a.getSource());
	}
}
