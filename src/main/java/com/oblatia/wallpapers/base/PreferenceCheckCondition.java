/*
 * Click handler whose checked state is whether WallpaperSettingActivity reports the full version,
 * read again on each call.
 */
package com.oblatia.wallpapers.base;

import com.oblatia.preference.ClickHandler;

final class PreferenceCheckCondition implements ClickHandler {

	PreferenceCheckCondition(WallpaperSettingActivity activity) {
		settingActivity = activity;
	}

	final WallpaperSettingActivity settingActivity;

	@Override
	public final boolean isChecked() {
		return WallpaperSettingActivity.isFullVersion();
	}

}
