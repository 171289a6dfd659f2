package unnamed;

/**
 * Stored text that cannot be read back with the current key (other key, or altered).
 */
public class ObfuscatorException extends Exception {

	/**
	 * Fixed version, so serialized instances stay compatible when the class changes.
	 */
	private static final long serialVersionUID = 1L;

	public ObfuscatorException(String message) {
		super(message);
	}

	public ObfuscatorException(String message, Throwable cause) {
		super(message, cause);
	}
}
