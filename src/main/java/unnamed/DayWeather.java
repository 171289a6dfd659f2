package unnamed;

import java.io.Serializable;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import com.oblatia.weather.WindDirection;

/**
 * Weather of a place for the info screen and the widgets: current conditions, daily forecast,
 * hourly temperatures, part-of-day briefs, sunrise and sunset. Temperatures are in degrees Celsius,
 * wind in km/h, pressure in hPa, visibility in km.
 */
public class DayWeather implements Serializable {
	private static final long serialVersionUID = 1L;

	public long lastUpdate;
	public int condition;
	public String conditionText;
	public float temp;
	/**
	 * These boxed values are null when the service gave none.
	 */
	public Float tempMin;
	public Float tempMax;
	public Float tempFeel;
	public String tempFeelTitle;
	public String detailsMetric;
	public String detailsImperial;
	/**
	 * Id of the provider the data came from.
	 */
	public String provider;
	public String forecastUrl;
	/**
	 * Name shown for the place (see WeatherStore.resetLocationName).
	 */
	public String locationName;
	/**
	 * Place name as the provider reported it.
	 */
	public String providerLocationName;
	public String locationHash;
	/**
	 * Offset of the place's local time from UTC, milliseconds.
	 */
	public long tzOffset;
	public long sunrise;
	public long sunset;

	public Float humidity;
	public Float windSpeed;
	public WindDirection windDir;
	public Float pressure;
	public Float visibility;
	public Float dewPoint;

	public ForecastBrief[] brief;
	public ForecastDay[] forecast;
	public ForecastDay[] hourly;

	public String getLocationName() {
		// Falls back to the provider's name when no name was set.
		return locationName != null ? locationName : providerLocationName;
	}

	public TimeZone getTimeZone() {
		long mins = Math.abs(tzOffset) / 60000;
		// Example: -19800000 ms is 330 min, giving the id "GMT-05:30".
		String id = String.format(Locale.US, "GMT%s%02d:%02d", tzOffset < 0 ? "-" : "+", mins / 60, mins % 60);
		return new SimpleTimeZone((int) tzOffset, id);
	}

	public static long getDeviceTzOffset() {
		// Includes daylight saving in force at this moment.
		return TimeZone.getDefault().getOffset(System.currentTimeMillis());
	}

	public ForecastDay[] getForecast() {
		return forecast;
	}

	public ForecastDay[] getGraphData() {
		return hourly;
	}

	public boolean hasBrief() {
		return brief != null && brief.length > 0;
	}

	public ForecastBrief getBrief(int i) {
		// Returns null for an index out of range or when there are no briefs.
		return brief != null && i >= 0 && i < brief.length ? brief[i] : null;
	}
}
