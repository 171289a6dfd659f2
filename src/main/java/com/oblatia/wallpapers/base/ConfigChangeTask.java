package com.oblatia.wallpapers.base;

/**
 * Hands a config to the native renderer on the GL thread and redraws; a counted change also ends
 * the load that reloadConfig began.
 */
final class ConfigChangeTask implements Runnable {

	final WallpaperRenderer renderer;
	private final RendererConfigBase config;
	private final boolean counted;

	ConfigChangeTask(WallpaperRenderer renderer, RendererConfigBase config, boolean counted) {
		this.renderer = renderer;
		this.config = config;
		this.counted = counted;
	}

	@Override
	public final void run() {
		// Read once. With no native handle, or a destroyed renderer, the config is skipped, but
		// the callback and endLoad still run.
		final long handle = renderer.nativeHandle;
		if (handle != 0 && !renderer.destroyed) {
			WallpaperRenderer.nConfigChanged(handle, config);
		}
		renderer.notifyCallback();

		// Only counted changes end a load; uncounted ones leave the load count alone.
		if (counted) {
			WallpaperRenderer.endLoad(renderer);
		}
	}
}
