/*
 * Runnable whose only action is to update the setting activity's hint panel.
 */
package com.oblatia.wallpapers.base;

final class ReloadSettingsRunnable implements Runnable {

	ReloadSettingsRunnable(WallpaperSettingActivity activity) {
		settingActivity = activity;
	}

	final WallpaperSettingActivity settingActivity;

	@Override
	public final void run() {
		settingActivity.updateHintPanel();
	}

}
