package unnamed;

import com.oblatia.wallpapers.fx.color.ui.ImageSelectorActivity;

/**
 * Rebuilds the selector's options menu, so the pages bring their actions (e.g. the refresh
 * spinner) up to date after the activity resumed.
 */
public final class ReloadRunnable implements Runnable {

	private final ImageSelectorActivity activity;

	public ReloadRunnable(ImageSelectorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Posted work can run after finish(); then no menu is rebuilt.
		if (!activity.isFinishing()) {
			activity.supportInvalidateOptionsMenu();
		}
	}
}
