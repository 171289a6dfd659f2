/*
 * Sends the reload broadcast that renderers listen for, using the RenderSettings cache path as the
 * action, and reports whether any instances are counted.
 */
package com.oblatia.wallpapers.base;

import android.content.Intent;
import tiny.lib.misc.AppGlobals;

public class HbWallpaperService extends GLWallpaperServiceBase {
		
	static volatile int instanceCount;			
	
	public static void sendReloadBroadcast (int instanceId, boolean needTextureLoad) {
		// The action string matches the IntentFilter each WallpaperRenderer registers, so every
		// live renderer receives this intent.
		Intent reloadIntent = new Intent(App.getComponent().getCachePath());
		reloadIntent.putExtra("instance_id", instanceId);
		reloadIntent.putExtra("reload_textures", needTextureLoad);
		AppGlobals.sendBroadcast(reloadIntent);
	}
	
	public static boolean hasInstances () {
		// True only while instanceCount is positive.
		return instanceCount > 0;
	}
}
