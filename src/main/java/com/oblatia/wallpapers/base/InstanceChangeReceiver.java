/*
 * Reloads the settings screen's preference values when a reload broadcast arrives. A broadcast
 * counts only if its action equals the cache path from RenderSettings and its instance_id (0 when
 * absent) differs from the screen renderer's randomId. Without a renderer it is ignored.
 */
package com.oblatia.wallpapers.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oblatia.wallpapers.utils.RenderSettings;

final class InstanceChangeReceiver extends BroadcastReceiver {

    final WallpaperSettingActivity activity;

    InstanceChangeReceiver(WallpaperSettingActivity settingActivity) {
        activity = settingActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        WallpaperRenderer renderer = activity.renderer;
        if (renderer != null) {
            RenderSettings component = App.getComponent();

            String cachePath = component.getCachePath();
            String intentAction = intent.getAction();
            if (cachePath.equals(intentAction)) {
                int id = intent.getIntExtra("instance_id", 0);
                if (id != renderer.randomId) {
                    activity.restorePreferenceValues();
                }
            }
        }
    }
}
