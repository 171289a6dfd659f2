/*
 * Updates the setting activity's hint panel and apply button, then asks the renderer, if one
 * exists, to reload its config with the given force flag.
 */
package com.oblatia.wallpapers.base;

final class RendererUpdateRunnable implements Runnable {

	RendererUpdateRunnable(WallpaperSettingActivity activity, boolean forceReload) {
		settingActivity = activity;
		this.forceReload = forceReload;
		// config is always null, so reloadConfig always receives null.
		config = null;
	}

	final WallpaperSettingActivity settingActivity;
	final boolean forceReload;
	final RendererConfigBase config;

	@Override
	public final void run() {
		settingActivity.updateHintPanel();
		WallpaperSettingActivity.updateApplyButton(settingActivity);
		if (settingActivity.renderer != null) {
			settingActivity.renderer.reloadConfig(forceReload, config);
		}
	}

}
