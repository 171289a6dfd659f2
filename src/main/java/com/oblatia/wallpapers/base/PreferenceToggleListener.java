/*
 * Refreshes the setting activity's preferences only when the new state is true; a false state is
 * ignored.
 */
package com.oblatia.wallpapers.base;

import com.oblatia.preference.StateListener;

final class PreferenceToggleListener implements StateListener {

	PreferenceToggleListener(WallpaperSettingActivity activity) {
		settingActivity = activity;
	}

	final WallpaperSettingActivity settingActivity;

	@Override
	public final void onStateChanged(boolean state) {
		if (state) {
			settingActivity.refreshPreferences();
		}
	}

}
