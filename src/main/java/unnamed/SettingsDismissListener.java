package unnamed;

import android.content.DialogInterface;

import com.oblatia.wallpapers.base.App;
import com.oblatia.wallpapers.fx.color.ui.AppWidgetSettingsActivity;

/**
 * End of the widget settings' first-run welcome (App.shouldShowWelcome already recorded that it
 * was shown): reported to the analytics.
 */
public final class SettingsDismissListener implements DialogInterface.OnDismissListener {

    private final AppWidgetSettingsActivity activity;

    public SettingsDismissListener(AppWidgetSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Sent on every dismissal, however the dialog was closed.
        App.getInstance().trackEvent(activity, "welcome-dismissed");
    }
}
