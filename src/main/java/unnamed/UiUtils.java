package unnamed;

import android.content.Context;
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
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				App.getContext().getResources().getDisplayMetrics());
	}

	/**
	 * The theme's selectable item background drawable.
	 */
	public static int selectableBackground(Context context) {
		TypedValue value = new TypedValue();
		context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
		return value.resourceId;
	}
}
