package unnamed;

import android.widget.TextView;

/**
 * Text width and the one temperature conversion.
 */
public final class TextMeasure {
	private TextMeasure() {
	}

	public static float measureWidth(String text, TextView view) {
		return view.getPaint().measureText(text);
	}

	/**
	 * Degrees Celsius to degrees Fahrenheit.
	 */
	public static float toFahrenheit(float c) {
		// For example, 0 gives 32, 100 gives 212, and -40 gives -40.
		return c * 9 / 5 + 32;
	}
}
