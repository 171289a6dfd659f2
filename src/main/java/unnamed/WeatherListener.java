package unnamed;

/**
 * Registered with WeatherStore to keep the weather updated, and with LocationSource to hear of new
 * positions.
 */
public interface WeatherListener {
	/**
	 * The location changed, weather for it may be needed.
	 */
	void onLocationRequest(GpsFix request);
}
