package com.oblatia.wallpapers.base;

/**
 * Tells the load listener, on the UI thread, that loading began.
 */
final class StartTask implements Runnable {

	final WallpaperRenderer renderer;
	private final RenderStateListener listener;

	StartTask(WallpaperRenderer renderer, RenderStateListener listener) {
		this.renderer = renderer;
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.onActivated();
	}
}
