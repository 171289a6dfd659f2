package com.oblatia.wallpapers.fx.color.app;

import com.oblatia.wallpapers.base.HbWallpaperService;
import com.oblatia.wallpapers.base.RendererConfigBase;
import com.oblatia.wallpapers.fx.color.themes.RendererConfig;
import com.oblatia.wallpapers.utils.RenderSettings;

import tiny.lib.billing.BillingManager;
import tiny.lib.misc.utils.SettingsBase;

/**
 * Shared bindings for both app flavours: one settings store and a fresh renderer config per call.
 */
public abstract class FxColorAppBase implements RenderSettings {

	@Override
	public final SettingsBase getPrefs() {
		return FxColorAppHost.getInstance();
	}

	@Override
	public final String getSourcePath() {
		return "com.oblatia.wallpapers.fx.color.full";
	}

	@Override
	public final RendererConfigBase getRendererConfig() {
		// Builds a new config object on each call rather than sharing one instance.
		return RendererConfig.create();
	}

	/**
	 * Weather updates are announced with the reload broadcast, whose action is the cache path.
	 */
	@Override
	public String getWeatherAction() {
		return getCachePath();
	}

	@Override
	public void onConfigChanged() {
		HbWallpaperService.sendReloadBroadcast(0, false);
	}

	/**
	 * Loads the settings store if it isn't yet.
	 */
	@Override
	public void ensureInitialized() {
		getPrefs().getPreferences();
	}

	@Override
	public void refresh() {
		BillingManager.refresh();
	}

}
