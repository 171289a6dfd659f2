/*
 * Holds a selector activity and an intent, and when run passes both to
 * ImageSelectorActivity.handleSelectBgIntent, with no other work of its own.
 */
package unnamed;

import android.content.Intent;

import com.oblatia.wallpapers.fx.color.ui.ImageSelectorActivity;

/**
 * Applies an intent that reached the running selector.
 */
public final class IntentRunnable implements Runnable {

	private final ImageSelectorActivity activity;
	private final Intent intent;

	public IntentRunnable(ImageSelectorActivity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public void run() {
		ImageSelectorActivity.handleSelectBgIntent(activity, intent);
	}
}
