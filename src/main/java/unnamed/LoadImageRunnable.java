package unnamed;

import android.content.Intent;

import com.oblatia.wallpapers.fx.color.ui.ImageSelectorActivity;
import com.pelmetix.lib.utils.HbImage;

import tiny.lib.misc.app.BackgroundTask;
import tiny.lib.misc.app.ThreadProvider;

/**
 * Checks in the background that the picked image can be read, then (UI thread) opens the crop
 * screen for it, or shows the load error.
 */
public final class LoadImageRunnable extends BackgroundTask {

	private final ImageSelectorActivity activity;
	private final Intent intent;
	/**
	 * Written on the background thread and read on the UI thread in attach().
	 */
	private volatile boolean readable;

	public LoadImageRunnable(ImageSelectorActivity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public void execute() {
		// A missing intent or data URI counts as unreadable and ends in failAndFinish.
		String source = intent != null ? intent.getDataString() : null;
		readable = source != null && new HbImage(source).isValid();
	}

	@Override
	public void attach(ThreadProvider provider) {
		// Calls the base first. If the activity is already finishing, neither the crop screen nor
		// the error is shown.
		super.attach(provider);
		if (activity.isFinishing()) {
			return;
		}
		if (readable) {
			ImageSelectorActivity.startCropSelector(activity, intent);
		} else {
			ImageSelectorActivity.failAndFinish(activity);
		}
	}
}
