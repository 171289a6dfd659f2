/*
 * Supplies this edition's values to the shared base: crop and high quality off, a fixed action
 * string as cache path, which also serves as the weather action, and name and id from string
 * resources.
 */
package com.oblatia.wallpapers.fx.color.free;

import com.oblatia.wallpapers.fx.color.app.FxColorAppBase;

import tiny.lib.misc.AppContext;

final class FreeAppBindings extends FxColorAppBase {

	@Override
	public final boolean isCropEnabled() {
		return false;
	}

	@Override
	public final boolean isHighQuality() {
		return false;
	}

	@Override
	public final String getCachePath() {
		return "com.pelmetix.wallpapers.fx.color.free.CONFIG_CHANGED";
	}

	@Override
	public final String getWallpaperName() {
		return AppContext.getString(R.string.service_label);
	}

	@Override
	public final String getWallpaperId() {
		return AppContext.getString(R.string.app_name);
	}

}
