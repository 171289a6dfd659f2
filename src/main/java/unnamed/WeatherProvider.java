package unnamed;

import android.location.Location;
import android.net.Uri;

import com.oblatia.weather.LocationInfo;
import com.oblatia.weather.WeatherInfo;

/**
 * A weather and place service.
 */
public interface WeatherProvider {
	/**
	 * Short id stored with the data it delivered.
	 */
	String getId();

	String getName();

	int getIconResId();

	Uri getWebsiteUri();

	/**
	 * Current weather for the wallpaper, or null on failure.
	 */
	WeatherInfo fetchWeather(Location location);

	/**
	 * Current weather and forecast, or null on failure.
	 */
	DayWeather fetchDayWeather(GpsFix fix);

	/**
	 * Same for every position that this provider treats as one place.
	 */
	String getLocationHash(Location location);

	/**
	 * Places matching the text; empty when none match, null on failure.
	 */
	LocationInfo[] searchLocations(String query);

	/**
	 * Position of a search result that came without coordinates, or null on failure.
	 */
	Location resolveLocation(LocationInfo info);

	/**
	 * The place at a position, or null on failure.
	 */
	LocationInfo lookupLocation(Location location);
}
