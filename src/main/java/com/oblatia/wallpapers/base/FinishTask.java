package com.oblatia.wallpapers.base;

/**
 * Tells the load listener, on the UI thread, that loading ended.
 */
final class FinishTask implements Runnable {

	private final RenderStateListener listener;

	/**
	 * Only the listener is kept; the renderer argument is not used.
	 */
	FinishTask(WallpaperRenderer renderer, RenderStateListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.onDeactivated();
	}
}
