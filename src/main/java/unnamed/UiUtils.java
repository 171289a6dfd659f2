package unnamed;

import android.util.TypedValue;

import tiny.lib.misc.App;

/**
 * Small view helpers.
 */
public final class UiUtils {
	private UiUtils() {
	}

	/**
	 * Density-independent pixels to pixels.
	 */
	public static int dp(int dp) {
		// The cast truncates: 15 dp at density 1.5 is 22.5, which gives 22.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				App.getContext().getResources().getDisplayMetrics());
	}
}
