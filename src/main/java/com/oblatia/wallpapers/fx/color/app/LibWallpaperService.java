/*
 * Creates a new LibEngine, bound to this service, for each engine request.
 */
package com.oblatia.wallpapers.fx.color.app;

import android.service.wallpaper.WallpaperService;

import com.oblatia.wallpapers.base.HbWallpaperService;

public class LibWallpaperService extends HbWallpaperService {

	@Override
	public WallpaperService.Engine onCreateEngine() {
		return new LibEngine(this);
	}

}
