package com.oblatia.wallpapers.base;

/**
 * Runs on the GL thread: the next frame resizes the native renderer (new texture aspect or crop
 * mode).
 */
final class ResizeTask implements Runnable {

	final WallpaperRenderer renderer;

	ResizeTask(WallpaperRenderer renderer) {
		this.renderer = renderer;
	}

	@Override
	public final void run() {
		// This only marks the resize, and the frame that follows does it.
		renderer.resizePending = true;
		renderer.notifyCallback();
	}
}
