package com.oblatia.wallpapers.utils;

import com.oblatia.wallpapers.base.RendererConfigBase;

import tiny.lib.misc.utils.SettingsBase;

/**
 * Per-wallpaper settings looked up through App.getComponent by the display helpers.
 */
public interface RenderSettings {

		/**
		 * Preferences read for options such as the crop mode.
		 */
		public SettingsBase getPrefs();
		public RendererConfigBase getRendererConfig();
		public String getSourcePath();
		public String getCachePath();
		public boolean isHighQuality();
		public boolean isCropEnabled();
		public String getWallpaperName();
		public String getWallpaperId();
		/**
		 * Action broadcast after a weather update.
		 */
		public String getWeatherAction();
		/**
		 * Tells running wallpaper instances that the stored configuration changed.
		 */
		public void onConfigChanged();
		public void ensureInitialized();
		/**
		 * Brings the purchase state up to date before features are gated on it.
		 */
		public void refresh();

}
