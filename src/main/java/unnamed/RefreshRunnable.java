/*
 * Reads the preview frame and preview config from the settings activity, turns the frame's size
 * into dp, builds the widget's RemoteViews for that size and hands them to the activity's
 * widgetView. It replaces widgetView with a new view when the current one can't show them.
 */
package unnamed;

import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import com.oblatia.wallpapers.fx.color.appwidget.WidgetConfig;
import com.oblatia.wallpapers.fx.color.ui.AppWidgetSettingsActivity;

/**
 * Draws the preview of the widget with the values the settings screen shows, at the size of the
 * preview frame.
 */
public final class RefreshRunnable implements Runnable {

    private final AppWidgetSettingsActivity activity;

    public RefreshRunnable(AppWidgetSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        FrameLayout frame = activity.widgetFrame;
        WidgetConfig config = AppWidgetSettingsActivity.getPreviewConfig(activity);
        // Without a frame or a config, or while the activity finishes, the run does nothing.
        if (frame == null || config == null || activity.isFinishing()) {
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = frame.getLayoutParams();
        // Pixels become dp by dividing by density and truncating: 480 px at density 3.0 gives 160
        // dp. A size that is not positive, such as MATCH_PARENT (-1) or WRAP_CONTENT (-2), falls
        // back to the model's minimum, here and for the height below.
        int widthDp = lp.width > 0 ? (int) (lp.width / metrics.density) : config.model.minWidthDp;
        int heightDp = lp.height > 0 ? (int) (lp.height / metrics.density) : config.model.minHeightDp;

        RemoteViews views = WidgetSettingsIntents.createViews(activity, config, widthDp, heightDp);
        // The current view is kept when it accepts the new views; otherwise the frame is emptied
        // and a fresh view fills it.
        if (activity.widgetView != null && activity.widgetView.canShow(views)) {
            activity.widgetView.show(activity, views);
        } else {
            frame.removeAllViews();
            activity.widgetView = WidgetView.create(activity, views, frame);
            frame.addView(activity.widgetView.view, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }
}
