/*
 * Forwards every touch on the view to the setting activity's renderer when one exists, and always
 * returns true, so the view consumes the event even without a renderer.
 */
package com.oblatia.wallpapers.base;

import android.view.MotionEvent;
import android.view.View;

final class WallpaperTouchListener implements View.OnTouchListener {

	WallpaperTouchListener(WallpaperSettingActivity activity) {
		settingActivity = activity;
	}

	final WallpaperSettingActivity settingActivity;

	@Override
	public final boolean onTouch(View widget, MotionEvent event) {
		if (settingActivity.renderer != null) {
			settingActivity.renderer.onTouch(event);
		}
		return true;
	}

}
