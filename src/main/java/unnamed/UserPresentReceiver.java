package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oblatia.wallpapers.fx.color.appwidget.AppWidgetsService;

/**
 * Manifest receiver of USER_PRESENT: marks the user present and restarts the widgets service
 * if it is not running.
 */
public final class UserPresentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored. The flag is set before the service is told.
        if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            WidgetState.setUserPresent(true);
            AppWidgetsService.onUserPresent();
        }
    }
}
