/*
 * Centers the test activity's renderer offsets at 0.5, 0.5, posting itself again on the main
 * thread every 250 ms until a renderer exists.
 */
package com.oblatia.wallpapers.base;

import tiny.lib.misc.MainThread;

final class CenterRetryRunnable implements Runnable {

	CenterRetryRunnable(WallpaperTestActivity a) {
		activity = a;
	}

	final WallpaperTestActivity activity;

	@Override
	public final void run() {
		if (activity.renderer == null) {
			// renderer not ready yet, try again shortly
			MainThread.postDelayed(this, 250L);
		} else {
			activity.renderer.setOffsets(0.5f, 0.5f, 0, 0, 0, 0);
		}
	}

}
