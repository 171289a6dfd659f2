package unnamed;

import com.oblatia.wallpapers.fx.color.ui.AppWidgetSettingsActivity;

/**
 * After another layout was picked: drops the old preview and shows the settings the new layout
 * uses.
 */
public final class ModelChangeRunnable implements Runnable {

    private final AppWidgetSettingsActivity activity;

    public ModelChangeRunnable(AppWidgetSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Clears the preview first, so settings for the old layout don't act on a view that is
        // gone.
        activity.widgetFrame.removeAllViews();
        activity.widgetView = null;
        AppWidgetSettingsActivity.refreshSettingsVisibility(activity);
    }
}
