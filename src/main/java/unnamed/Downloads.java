package unnamed;

import java.io.File;

/**
 * The background download service seen from the screens.
 */
public final class Downloads {
	private Downloads() {
	}

	/**
	 * Starts downloading url into target; the returned status changes as the download goes on.
	 */
	public static Downloader.Status start(String url, File target) {
		// The status comes from a lookup by target, not from startDownload.
		BaseDownloadService.startDownload(url, target);
		return BaseDownloadService.getTask(target);
	}

	public static Downloader.Status getStatus(File file) {
		return BaseDownloadService.getTask(file);
	}
}
