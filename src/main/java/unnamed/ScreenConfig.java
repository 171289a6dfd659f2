package unnamed;

/**
 * com.pelmetix.lib.utils.DisplayUtils under another name, plus the screen size class.
 */
public final class ScreenConfig extends com.pelmetix.lib.utils.DisplayUtils {
	private ScreenConfig() {
	}

	/**
	 * Read from the current configuration on each call, so it follows configuration changes.
	 */
	public static ScreenSize getSize() {
		return ScreenSize.of(App.getResources().getConfiguration());
	}
}
