/*
 * Centers the setting activity's renderer offsets at 0.5, 0.5; does nothing if no renderer is set
 * when it runs.
 */
package com.oblatia.wallpapers.base;

final class CenterTouchRunnable implements Runnable {

	CenterTouchRunnable(WallpaperSettingActivity activity) {
		settingActivity = activity;
	}

	final WallpaperSettingActivity settingActivity;

	@Override
	public final void run() {
		WallpaperRenderer r = settingActivity.renderer;
		if (r != null) {
			r.setOffsets(0.5f, 0.5f, 0, 0, 0, 0);
		}
	}

}
