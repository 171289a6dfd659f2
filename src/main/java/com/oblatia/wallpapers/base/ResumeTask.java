package com.oblatia.wallpapers.base;

/**
 * After a lost GL context came back: loads the textures again into the new context.
 */
final class ResumeTask implements Runnable {

	final WallpaperRenderer renderer;

	ResumeTask(WallpaperRenderer renderer) {
		this.renderer = renderer;
	}

	@Override
	public final void run() {
		// The lost state is cleared before the textures are loaded again into the new context.
		WallpaperRenderer.clearContextLost(renderer);
		WallpaperRenderer.reapplyConfig(renderer);
	}
}
