/*
 * Refreshes the setting activity in order: first its preferences, then the license state, then the
 * apply button.
 */
package com.oblatia.wallpapers.base;

final class RefreshSettingsRunnable implements Runnable {

	RefreshSettingsRunnable(WallpaperSettingActivity activity) {
		settingActivity = activity;
	}

	final WallpaperSettingActivity settingActivity;

	@Override
	public final void run() {
		settingActivity.refreshPreferences();
		WallpaperSettingActivity.refreshLicense(settingActivity);
		WallpaperSettingActivity.updateApplyButton(settingActivity);
	}

}
