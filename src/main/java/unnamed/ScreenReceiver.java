/*
 * Receives screen on and off broadcasts for the given widgets service and switches its time ticks
 * to match; any other action is ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oblatia.wallpapers.fx.color.appwidget.AppWidgetsService;

/**
 * Turns the minute ticks off while the screen is off and back on with it.
 */
public final class ScreenReceiver extends BroadcastReceiver {

    private final AppWidgetsService service;

    public ScreenReceiver(AppWidgetsService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            AppWidgetsService.setTimeTickEnabled(service, true);
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            // Only screen off touches the user-present flag; screen on leaves it as it was.
            WidgetState.setUserPresent(false);
            AppWidgetsService.setTimeTickEnabled(service, false);
        }
    }
}
