/*
 * Maps the size bits of a configuration's screen layout onto three classes.
 */
package unnamed;

import android.content.res.Configuration;

/**
 * Screen size class: phones, 7" tablets, 10" tablets (ordinal 0..2).
 */
public enum ScreenSize {
	Normal, Large, XLarge;

	public static ScreenSize of(Configuration config) {
		// Small and undefined sizes fall to Normal, as normal does.
		int size = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if (size == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			return XLarge;
		}
		if (size == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			return Large;
		}
		return Normal;
	}
}
