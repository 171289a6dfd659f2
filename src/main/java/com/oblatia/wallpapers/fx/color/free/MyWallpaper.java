/*
 * The shared LibWallpaperService, unchanged, as this edition's wallpaper service.
 */
package com.oblatia.wallpapers.fx.color.free;

import com.oblatia.wallpapers.fx.color.app.LibWallpaperService;

public class MyWallpaper extends LibWallpaperService {
}
