package unnamed;

/**
 * "file://" uris to plain paths; anything else is returned as it is.
 */
public final class UriPaths {
	private UriPaths() {
	}

	public static String toPath(String uriOrPath) {
		if (uriOrPath != null && uriOrPath.startsWith("file://")) {
			return uriOrPath.substring(7);
		}
		return uriOrPath;
	}
}
