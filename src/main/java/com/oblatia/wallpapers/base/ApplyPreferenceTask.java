package com.oblatia.wallpapers.base;

import com.pelmetix.lib.preference.ImagePreference;
import tiny.lib.misc.MainThread;
import tiny.lib.misc.app.BackgroundTask;

/**
 * Saves the current wallpaper into the setting keyResId on a background thread, then hands the UI
 * follow-up to the main thread.
 */
final class ApplyPreferenceTask extends BackgroundTask {

	ApplyPreferenceTask(WallpaperSettingActivity activity, int keyResId,
			int messageResId, ImagePreference p) {
		settingActivity = activity;
		this.keyResId = keyResId;
		this.messageResId = messageResId;
		preference = p;
	}

	final WallpaperSettingActivity settingActivity;
	final int keyResId, messageResId;
	final ImagePreference preference;

	@Override
	public final void execute() {
		// The follow-up is posted only when saving succeeds; a failed save leaves preference and
		// renderer untouched.
		if (RendererConfigBase.saveCurrentWallpaper(keyResId, null)) {
			MainThread.post(new ApplyDoneRunnable(this));
		}
	}

}
