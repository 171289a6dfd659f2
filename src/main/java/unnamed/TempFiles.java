package unnamed;

import java.io.File;

/**
 * The one scratch image file (e.g. the current wallpaper rendered for cropping).
 */
public final class TempFiles {
	private TempFiles() {
	}

	public static File getTempFile() {
		// Same path on every call, so each use overwrites the last. The system may clear the cache
		// directory.
		return new File(App.getContext().getCacheDir(), "current_wp.jpg");
	}
}
