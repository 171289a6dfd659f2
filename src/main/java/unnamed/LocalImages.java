/*
 * Lists the image files directly inside the download folder from RemoteFiles as absolute paths.
 * Files are chosen by extension and sorted either newest first or by name.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The downloaded images (the catalogue's download folder).
 */
public final class LocalImages {
	private LocalImages() {
	}

	static boolean isImageName(String name) {
		String n = name.toLowerCase();
		// Only the extension is checked, case-insensitively, so "A.JPG" counts and the file's
		// content is never read.
		return n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".webp");
	}

	/**
	 * Absolute paths of the image files there, newest first or by name.
	 */
	public static List<String> getImages(boolean newestFirst) {
		ArrayList<String> result = new ArrayList<String>();
		File dir = RemoteFiles.getDownloadDir();
		File[] files = dir != null ? dir.listFiles() : null;
		// A null folder, a path that is not a directory, or a listing error all give an empty
		// list.
		if (files == null) {
			return result;
		}
		ArrayList<File> images = new ArrayList<File>();
		for (File f : files) {
			if (f.isFile() && isImageName(f.getName())) {
				images.add(f);
			}
		}
		File[] sorted = images.toArray(new File[images.size()]);
		Arrays.sort(sorted, newestFirst ? new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// With a modified at 2000 and b at 1000, d is -1000, so a sorts first; equal times
				// fall back to a case-sensitive name order.
				long d = b.lastModified() - a.lastModified();
				return d > 0 ? 1 : d < 0 ? -1 : a.getName().compareTo(b.getName());
			}
		} : new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Case is ignored, so "b.png" sorts between "A.png" and "C.png".
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		for (File f : sorted) {
			result.add(f.getAbsolutePath());
		}
		return result;
	}
}
