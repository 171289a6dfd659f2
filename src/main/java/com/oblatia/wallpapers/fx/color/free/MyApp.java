/*
 * After the base setup, registers this edition's parts with AppContext. FreeAppBindings and
 * FreeKeyProvider are registered as instances for RenderSettings and KeyProvider. MySettings,
 * WallpaperActivity, MyWallpaper and AppWidgetsService are registered as classes for the settings
 * screen, the test activity, the wallpaper service and WeatherStore.
 */
package com.oblatia.wallpapers.fx.color.free;

import com.oblatia.wallpapers.base.App;
import com.oblatia.wallpapers.base.HbWallpaperService;
import com.oblatia.wallpapers.base.WallpaperTestActivity;
import com.oblatia.wallpapers.fx.color.appwidget.AppWidgetsService;
import com.oblatia.wallpapers.fx.color.ui.SettingsActivity;
import com.oblatia.wallpapers.fx.color.ui.WallpaperActivity;
import com.oblatia.wallpapers.utils.RenderSettings;

import tiny.lib.billing.KeyProvider;
import tiny.lib.misc.AppContext;
import unnamed.WeatherStore;

public class MyApp extends App {

	@Override
	public void onCreate() {
		super.onCreate();

		AppContext.register(RenderSettings.class, new FreeAppBindings());

		AppContext.register(SettingsActivity.class, MySettings.class);

		AppContext.register(WallpaperTestActivity.class, WallpaperActivity.class);

		AppContext.register(HbWallpaperService.class, MyWallpaper.class);

		AppContext.register(KeyProvider.class, new FreeKeyProvider());

		AppContext.register(WeatherStore.class, AppWidgetsService.class);
	}

}
