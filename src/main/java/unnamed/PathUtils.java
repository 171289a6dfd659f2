package unnamed;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns an image source into a file path: "file://" uris and paths directly, other sources
 * ("content://", "assets://") by copying them into the scratch file.
 */
public final class PathUtils {
	private PathUtils() {
	}

	public static String resolve(String source) {
		if (source == null || source.startsWith("/")) {
			return source;
		}
		if (source.startsWith("file://")) {
			return source.substring(7);
		}
		File target = TempFiles.getTempFile();
		InputStream in = null;
		OutputStream out = null;
		try {
			if (source.startsWith("assets://")) {
				in = App.getContext().getAssets().open(source.substring(9));
			} else {
				in = App.getContentResolver().openInputStream(Uri.parse(source));
			}
			// A resolver that returns no stream leaves the source unresolved.
			if (in == null) {
				return source;
			}
			out = new FileOutputStream(target);
			byte[] buf = new byte[16 * 1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.close();
			// Clearing out after closing keeps the finally block from closing it again.
			out = null;
			return target.getAbsolutePath();
		} catch (Exception e) {
			// Failures are logged and the caller gets the unchanged source, not null.
			Logger.error("Can't resolve " + source, e);
			return source;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception ignored) {
			}
		}
	}
}
