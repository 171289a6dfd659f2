/*
 * Turns battery broadcasts into a charging flag and a percent and passes both to the widgets
 * service it was made with.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.oblatia.wallpapers.fx.color.appwidget.AppWidgetsService;

/**
 * Hands battery level (percent) and charging state to the widgets service.
 */
public final class BatteryReceiver extends BroadcastReceiver {

    private final AppWidgetsService service;

    public BatteryReceiver(AppWidgetsService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action returns without touching the widgets.
        if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            return;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        // A missing level (-1) or a zero scale returns early, which also keeps the division below
        // from dividing by zero.
        if (level < 0 || scale <= 0) {
            return;
        }
        // A full battery counts as charging.
        boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        // Integer division gives the percent: level 45 of scale 50 gives 90.
        AppWidgetsService.onBatteryChanged(service, charging, level * 100 / scale);
    }
}
