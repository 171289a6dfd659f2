package unnamed;

/**
 * com.pelmetix.lib.utils.DisplayUtils under another name.
 */
public final class DisplayUtils extends com.pelmetix.lib.utils.DisplayUtils {

	private DisplayUtils() {
	}

}
