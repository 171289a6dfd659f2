package unnamed;

import android.net.Uri;
import android.os.Environment;

import com.oblatia.wallpapers.fx.color.free.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Addresses of the wallpaper catalogue (base address: the string resource remote_base_url) and
 * the local places of what is downloaded from it.
 */
public final class RemoteFiles {
	private RemoteFiles() {
	}

	public static String getBaseUrl() {
		String base = App.getString(R.string.remote_base_url).trim();
		// Trailing slashes are removed, so a base ending in "//" still gives base/images.json.
		while (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		return base;
	}

	/**
	 * The catalogue index (JSON).
	 */
	public static String getIndexUrl() {
		return getBaseUrl() + "/images.json";
	}

	/**
	 * base/path/name, the name encoded.
	 */
	public static String buildUrl(String path, String name) {
		StringBuilder sb = new StringBuilder(getBaseUrl());
		if (path != null && path.length() > 0) {
			// Empty segments are dropped, so "a//b/" gives /a/b; each segment is encoded
			// separately, so the slashes remain folder separators.
			for (String segment : path.split("/")) {
				if (segment.length() > 0) {
					sb.append('/').append(Uri.encode(segment));
				}
			}
		}
		// The name is encoded whole, e.g. "my pic.jpg" becomes "my%20pic.jpg"; a '/' in it would
		// be encoded too.
		return sb.append('/').append(Uri.encode(name)).toString();
	}

	public static String read(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			// The whole file is decoded as UTF-8 in one piece.
			return out.toString("UTF-8");
		} finally {
			// Closed even when reading fails.
			in.close();
		}
	}

	/**
	 * Folder of the downloaded images on the external storage; null when there is none.
	 */
	public static File getDownloadDir() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = App.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			return null;
		}
		if (!dir.exists()) {
			// The mkdirs result is not checked; isDirectory below decides.
			dir.mkdirs();
		}
		return dir.isDirectory() ? dir : null;
	}

	/**
	 * Where the full image of a catalogue item is kept; null without external storage.
	 */
	public static File getLocalFile(RemoteIndex.Item item) {
		File dir = getDownloadDir();
		return dir == null ? null : new File(dir, item.name);
	}

	public static Iterable<String> listDownloaded(boolean newestFirst) {
		return LocalImages.getImages(newestFirst);
	}
}
