package tiny.lib.misc;

/**
 * The app-global facade under another name; every member is App's.
 */
public final class MainThread extends App {

	/**
	 * Private constructor: no instances, so the members are reached statically.
	 */
	private MainThread() {
	}

}
