package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.oblatia.wallpapers.fx.color.appwidget.WidgetConfig;
import com.oblatia.wallpapers.fx.color.ui.AppWidgetSettingsActivity;

/**
 * Asks before resetting the widget's settings to the defaults of its size; on OK the settings
 * screen shows the defaults (saved when the screen is left).
 */
public final class ResetConfirmDialog implements DialogInterface.OnClickListener {

    private final Context context;
    private final AppWidgetSettingsActivity activity;
    private final int titleRes;
    private final int messageRes;

    /**
     * context shows the dialog; activity owns the settings being reset.
     */
    public ResetConfirmDialog(Context context, AppWidgetSettingsActivity activity, int titleRes, int messageRes) {
        this.context = context;
        this.activity = activity;
        this.titleRes = titleRes;
        this.messageRes = messageRes;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Nothing is saved here; the screen's own config object is changed.
        WidgetConfig config = AppWidgetSettingsActivity.getWidgetSettings(activity);
        // size and host of the widget are kept, the rest goes back to the defaults
        config.loadDefaults();
        activity.widgetManager.applyDefaults(config);
        // The screen reloads, so its fields show the defaults just applied.
        AppWidgetSettingsActivity.reloadSettings(activity);
    }
}
