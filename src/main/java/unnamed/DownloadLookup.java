package unnamed;

import java.io.File;

/**
 * Finds the download a local file came from.
 */
public final class DownloadLookup {
	private DownloadLookup() {
	}

	/**
	 * The service's download of the file if there is one; otherwise, for a file in the folder of
	 * downloaded images, a finished download without an address. Null for any other file.
	 */
	public static Downloader.Status findByFile(File file) {
		if (file == null) {
			return null;
		}
		Downloader.Status task = BaseDownloadService.getTask(file);
		if (task != null) {
			return task;
		}
		// This bare status, without an address, is only built to reuse the folder check in
		// isRemote.
		Downloader.Status local = new Downloader.Status(null, file, null);
		if (!local.isRemote()) {
			return null;
		}
		// No transfer runs for it, so the state only tells whether the file is on disk.
		local.state = file.exists() ? Downloader.State.Done : Downloader.State.Failed;
		return local;
	}
}
