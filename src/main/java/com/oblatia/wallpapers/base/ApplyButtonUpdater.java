/*
 * Runnable that hides the test activity's apply button while HbWallpaperService reports instances,
 * and shows it otherwise.
 */
package com.oblatia.wallpapers.base;

import android.view.View;

final class ApplyButtonUpdater implements Runnable {

	ApplyButtonUpdater(WallpaperTestActivity a) {
		activity = a;
	}

	final WallpaperTestActivity activity;

	@Override
	public final void run() {
		activity.btnApplyWallpaper.setVisibility(HbWallpaperService.hasInstances() ? View.GONE : View.VISIBLE);
	}

}
