/*
 * Wallpaper engine for its service, drawing with a new ColorRenderer built with both flags false.
 */
package com.oblatia.wallpapers.fx.color.app;

import com.oblatia.wallpapers.base.WallpaperEngine;

final class LibEngine extends WallpaperEngine {

	final LibWallpaperService service;

	public LibEngine(LibWallpaperService service) {
		super(service, new ColorRenderer(false, false));
		this.service = service;
	}

	@Override
	protected final int getEngineType() {
		return 5;
	}

}
