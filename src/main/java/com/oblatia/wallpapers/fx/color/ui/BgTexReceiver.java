/*
 * SettingsActivity registers this receiver in onResume. On any intent it receives, it makes
 * prefBgTex reload its stored value, and it does nothing if that preference is unbound.
 */
package com.oblatia.wallpapers.fx.color.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BgTexReceiver extends BroadcastReceiver {
    final SettingsActivity activity;
    BgTexReceiver(SettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (activity.prefBgTex != null) {
            activity.prefBgTex.restoreValue();
        }
    }
}
