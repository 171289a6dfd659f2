package unnamed;

/**
 * The app-global facade under another name; every member is tiny.lib.misc.App's.
 */
public final class UiHandler extends tiny.lib.misc.App {

	/**
	 * Private and final, so this name is never instantiated or extended.
	 */
	private UiHandler() {
	}

}
