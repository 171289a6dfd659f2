package unnamed;

import com.oblatia.wallpapers.fx.color.app.FxColorAppHost;
import com.oblatia.wallpapers.fx.color.free.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tiny.lib.misc.App;

/**
 * Texts of the weather screens. Temperatures come in degrees Celsius and are shown in the unit
 * of the settings.
 */
public final class TextFormatter {
	private static final String DEGREE = "\u00b0";
	private static final String NO_VALUE = "\u2014";

	private TextFormatter() {
	}

	private static boolean celsius() {
		return FxColorAppHost.getInstance().isCelsius();
	}

	/**
	 * Converts only when the setting is Fahrenheit; for example, 21.5 becomes 70.7.
	 */
	private static float display(float c) {
		return celsius() ? c : TextMeasure.toFahrenheit(c);
	}

	public static String formatDate(long millis) {
		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(millis));
	}

	/**
	 * True when any of the temperatures has a fraction in display units.
	 */
	public static boolean needsRounding(Float... temps) {
		if (temps == null) {
			return false;
		}
		for (Float t : temps) {
			if (t != null) {
				float v = display(t.floatValue());
				// Tested in display units: 20 °C is 68.0 °F (whole), but 21 °C is 69.8 °F (has a
				// fraction).
				if (v != Math.round(v)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean briefsNeedRounding(ForecastBrief... briefs) {
		if (briefs == null) {
			return false;
		}
		for (ForecastBrief b : briefs) {
			// Only b.temp counts; null briefs are skipped.
			if (b != null && needsRounding(b.temp)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A temperature with its degree sign; rounded to whole degrees, or with one decimal place when
	 * it has a fraction and round is false.
	 */
	public static String formatTemp(Float t, boolean round) {
		if (t != null && !round) {
			float v = display(t.floatValue());
			if (v != Math.round(v)) {
				// Uses the default locale, so the decimal separator may be a comma. The result has
				// no C or F, for example "69.8°".
				return String.format(Locale.getDefault(), "%.1f", v) + DEGREE;
			}
		}
		return formatTemperature(t);
	}

	public static String formatTemp(float t, boolean round) {
		return formatTemp(Float.valueOf(t), round);
	}

	public static String formatFeelsLikeTemp(Float t) {
		return formatTemp(t, true);
	}

	public static String formatTemperature(Float t) {
		return formatTemperature(t, false);
	}

	/**
	 * Whole degrees; plusSign puts a "+" before positive values.
	 */
	public static String formatTemperature(Float t, boolean plusSign) {
		if (t == null) {
			return NO_VALUE;
		}
		// Math.round rounds halves upward: 2.5 gives 3, -0.5 gives 0, -1.5 gives -1.
		int v = Math.round(display(t.floatValue()));
		// Zero gets no plus sign.
		return (plusSign && v > 0 ? "+" : "") + v + DEGREE;
	}

	/**
	 * Wind speed, given in km/h, in the unit of the wind speed setting (cfg_windSpeedUnits: km/h,
	 * m/s, mph, knots).
	 */
	public static String formatWindSpeed(float kmh) {
		int units = FxColorAppHost.getInstance().getPreferences()
				.getInt(FxColorAppHost.getInstance().getString(R.string.cfg_windSpeedUnits), 0);
		// The index is the setting: 0 km/h, 1 m/s, 2 mph, 3 knots; the order must match
		// R.array.widget_wind_units. For example, 36 km/h gives 10, 22 or 19. An out-of-range
		// setting falls back to km/h.
		float[] factors = { 1f, 1f / 3.6f, 0.621371f, 0.539957f };
		if (units < 0 || units >= factors.length) {
			units = 0;
		}
		return Math.round(kmh * factors[units]) + " " + App.getResources().getStringArray(R.array.widget_wind_units)[units];
	}

	/**
	 * True when any of the temperatures is below zero in display units.
	 */
	public static boolean needsSign(Float[] temps) {
		// Unlike needsRounding, temps must not be null. Compares the rounded value, so -0.4 does
		// not count as below zero.
		for (Float t : temps) {
			if (t != null && Math.round(display(t.floatValue())) < 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The brief's temperature and text; full shows the temperature to whole degrees before the
	 * text.
	 */
	public static CharSequence formatBrief(ForecastBrief brief, boolean full) {
		StringBuilder sb = new StringBuilder();
		if (brief.temp != null) {
			// full is passed as round: true gives whole degrees, false keeps one decimal place
			// when there is a fraction.
			sb.append(formatTemp(brief.temp, full));
		}
		if (brief.text != null && brief.text.length() > 0) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(brief.text);
		}
		return sb.toString();
	}

	/**
	 * Hour label of the graph; hourFormat is the time format setting (1 = 24 hour, 0 = 12 hour with
	 * AM/PM before, 2 = 12 hour with AM/PM after).
	 */
	public static String formatHour(int hourFormat, int hour) {
		// hour is taken modulo 24; for example, 25 becomes 1.
		int h = hour % 24;
		if (hourFormat == 1) {
			// Locale.US keeps ASCII digits, with a leading zero: 7 becomes "07".
			return String.format(Locale.US, "%02d", h);
		}
		// 0 and 12 show as 12: hour 0 gives "AM 12" in format 0, and hour 13 gives "1 PM" in
		// format 2.
		int h12 = h % 12 == 0 ? 12 : h % 12;
		String ampm = h < 12 ? "AM" : "PM";
		return hourFormat == 0 ? ampm + " " + h12 : h12 + " " + ampm;
	}

	/**
	 * A new instance on every call, so callers never share one; SimpleDateFormat is not
	 * thread-safe.
	 */
	public static DateFormat dayFormat() {
		return new SimpleDateFormat("EEE", Locale.getDefault());
	}

	public static DateFormat dateFormat() {
		return new SimpleDateFormat("d MMM", Locale.getDefault());
	}
}
