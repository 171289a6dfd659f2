package unnamed;

/**
 * A part of a screen that can consume the back key.
 */
public interface BackPressHandler {
	/**
	 * True when the press was handled and the screen must not go back.
	 */
	boolean handleBackPressed();
}
