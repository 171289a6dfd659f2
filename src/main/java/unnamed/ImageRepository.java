package unnamed;

import java.util.ArrayList;

/**
 * Where the image screens get their lists from.
 */
public final class ImageRepository {

	private static ImageRepository instance;

	public final RecentStore recentStore = new RecentStore();

	private ImageRepository() {
	}

	/**
	 * Created on first use; synchronized so concurrent first calls share one instance.
	 */
	public static synchronized ImageRepository getInstance() {
		if (instance == null) {
			instance = new ImageRepository();
		}
		return instance;
	}

	/**
	 * A copy of the recent sources, newest first.
	 */
	public final ArrayList<String> getRecentImages() {
		return recentStore.getItems();
	}
}
