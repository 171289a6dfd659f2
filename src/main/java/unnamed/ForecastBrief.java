package unnamed;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Short text forecast for a part of a day: 0 morning, 1 day, 2 evening, 3 night.
 */
public class ForecastBrief implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int MORNING = 0;
	public static final int DAY = 1;
	public static final int EVENING = 2;
	public static final int NIGHT = 3;

	public int type;
	public String text;
	/**
	 * Degrees Celsius, null when not given.
	 */
	public Float temp;

	public boolean isEmpty() {
		// A brief with a temperature is not empty, even at 0 °C.
		return (text == null || text.length() == 0) && temp == null;
	}

	/**
	 * The part of the day the calendar's time falls in.
	 */
	public static int typeFor(Calendar cal) {
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		// Hours 5–10 morning, 11–16 day, 17–21 evening, the rest night; 04:59 is night, 05:00
		// morning.
		if (hour >= 5 && hour < 11) {
			return MORNING;
		} else if (hour >= 11 && hour < 17) {
			return DAY;
		} else if (hour >= 17 && hour < 22) {
			return EVENING;
		}
		return NIGHT;
	}

	/**
	 * Title row for providers that send a day brief and a night brief: 4 for day types, 5 for
	 * night types.
	 */
	public static int normalizeType(int type) {
		// Every value other than 0 and 1, including 4 and 5, maps to 5.
		return (type == MORNING || type == DAY) ? 4 : 5;
	}
}
