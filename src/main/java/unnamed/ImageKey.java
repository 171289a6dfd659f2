package unnamed;

import java.io.File;

/**
 * Identity of an image source for previews: the uri plus, for files, their size and time, so a
 * file written again under the same name counts as a new image.
 */
public final class ImageKey {

	public final String uri;
	private final long modified;
	private final long length;

	public ImageKey(String uri) {
		this.uri = uri;
		String path = UriPaths.toPath(uri);
		// Only absolute paths are read as files; other uris keep 0 and 0 and match by uri alone.
		File f = path != null && path.startsWith("/") ? new File(path) : null;
		// A missing file reads as 0 and 0, so a file that disappears counts as changed.
		modified = f != null ? f.lastModified() : 0L;
		length = f != null ? f.length() : 0L;
	}

	public final boolean matches(ImageKey other) {
		return other != null && (uri == null ? other.uri == null : uri.equals(other.uri))
				&& modified == other.modified && length == other.length;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ImageKey && matches((ImageKey) o);
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals; each long is cut to its low 32 bits.
		return (uri == null ? 0 : uri.hashCode()) ^ (int) modified ^ (int) length;
	}
}
