package com.oblatia.wallpapers.base;

/**
 * Tells the load listener, on the UI thread, that loading began.
 */
final class StartTask implements Runnable {

	private final RenderStateListener listener;

	StartTask(WallpaperRenderer renderer, RenderStateListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		// Must run on the UI thread, because a listener such as ViewVisibilityController changes
		// views.
		listener.onActivated();
	}
}
