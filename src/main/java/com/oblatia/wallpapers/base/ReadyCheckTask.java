package com.oblatia.wallpapers.base;

import android.os.SystemClock;

/**
 * Polls, on the renderer's background thread, until native reports its GL resources loaded, the
 * renderer is destroyed or the deadline has passed; then ends the load.
 */
final class ReadyCheckTask implements Runnable {

	final WallpaperRenderer renderer;

	ReadyCheckTask(WallpaperRenderer renderer) {
		this.renderer = renderer;
	}

	@Override
	public final void run() {
		if (renderer.destroyed || renderer.isNativeReadyInstance()
				|| SystemClock.elapsedRealtime() > renderer.idleDeadline) {
			WallpaperRenderer.endLoad(renderer);
		} else {
			// Not ready yet, so check again in 100 ms on the same handler. The poll stops only
			// when one of the three conditions holds.
			renderer.renderHandler.postDelayed(this, 100L);
		}
	}
}
