package unnamed;

/**
 * Logger under another name.
 */
public final class AppLog extends Logger {

	/**
	 * Private, so no instance is ever made.
	 */
	private AppLog() {
	}

}
