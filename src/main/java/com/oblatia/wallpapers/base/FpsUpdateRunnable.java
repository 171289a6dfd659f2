/*
 * Updates the test activity's FPS label, or does nothing while the label or renderer is null; the
 * label is blank unless applyMode is ScrollMode.Always.
 */
package com.oblatia.wallpapers.base;

import unnamed.ScrollMode;

final class FpsUpdateRunnable implements Runnable {

	FpsUpdateRunnable(WallpaperTestActivity activity) {
		this.activity = activity;
	}

	final WallpaperTestActivity activity;

	@Override
	public final void run() {
		if (activity.tvFps != null && activity.renderer != null) {
			if (activity.applyMode != ScrollMode.Always) {
				activity.tvFps.setText("");
			} else {
				// Example: 59.876 fps shows as "FPS: 59.88 ", with a trailing space from the empty
				// %s.
				activity.tvFps.setText(String.format(
						"FPS: %.2f %s", activity.renderer.getFps()
						, ""));
			}
		}
	}

}
