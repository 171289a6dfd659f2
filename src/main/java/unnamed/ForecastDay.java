package unnamed;

import java.io.Serializable;

/**
 * One forecast sample: a day of the daily forecast or an hour of the temperature graph.
 * Temperatures are in degrees Celsius.
 */
public class ForecastDay implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Start of the day or hour, epoch milliseconds.
	 */
	public long date;
	/**
	 * Boxed so they can be null; tAvg and cond always hold a value.
	 */
	public Float tMin;
	public Float tMax;
	public float tAvg;
	public int cond;
}
