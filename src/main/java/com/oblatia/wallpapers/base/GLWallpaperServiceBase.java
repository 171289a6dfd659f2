/*
 * Wallpaper service that gives each engine a RenderEngine. It looks up the framework's hidden
 * MSG_WINDOW_RESIZED constant by reflection, and uses 10030 when that field is absent.
 */
package com.oblatia.wallpapers.base;

import android.service.wallpaper.WallpaperService;

import tiny.lib.misc.utils.FieldReflector;
import tiny.lib.misc.utils.Reflector;

public class GLWallpaperServiceBase extends WallpaperService {
	
	static final int msgWindowResized;
			
	@Override
	public Engine onCreateEngine() {
		return new RenderEngine(this);
	}
	
	static {
		FieldReflector rf = Reflector.findField(WallpaperService.class, "MSG_WINDOW_RESIZED");
		msgWindowResized = rf.exists ? rf.getStaticInt() : 10030;
	}
}
