package com.oblatia.wallpapers.base;

import com.pelmetix.lib.preference.ImagePreference;
import tiny.lib.misc.MainThread;
import tiny.lib.misc.app.BackgroundTask;

/**
 * Saves the wallpaper at position on a background thread, then hands the UI follow-up to the main
 * thread.
 */
final class ApplyPreferenceTask extends BackgroundTask {

	ApplyPreferenceTask(WallpaperSettingActivity activity, int index,
			int type, ImagePreference p) {
		settingActivity = activity;
		position = index;
		value = type;
		preference = p;
	}

	final WallpaperSettingActivity settingActivity;
	final int position, value;
	final ImagePreference preference;

	@Override
	public final void execute() {
		// The follow-up is posted only when saving succeeds; a failed save leaves preference and
		// renderer untouched.
		if (RendererConfigBase.saveCurrentWallpaper(position, null)) {
			MainThread.post(new ApplyDoneRunnable(this));
		}
	}

}
