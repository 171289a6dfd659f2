package com.oblatia.wallpapers.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the renderer's config on the reload broadcast (HbWallpaperService.sendReloadBroadcast),
 * unless this renderer sent it.
 */
final class SettingsReceiver extends BroadcastReceiver {

	final WallpaperRenderer renderer;

	SettingsReceiver(WallpaperRenderer renderer) {
		this.renderer = renderer;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// The action must equal the cache path. The instance id lets a renderer skip the broadcast
		// it sent itself, and a missing id reads as 0.
		if (renderer.utils.getCachePath().equals(intent.getAction())
				&& intent.getIntExtra("instance_id", 0) != renderer.randomId) {
			renderer.reloadCurrentConfig(intent.getBooleanExtra("reload_textures", false));
		}
	}
}
