/*
 * Shows the icon and label of the activity a tap-action preference's launch intent resolves to, in
 * that preference's icon and summary views.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatia.wallpapers.fx.color.appwidget.prefs.ApplicationPreference;

/**
 * Shows the icon and the name of the app a tap-action preference launches.
 */
public final class IconLoadTask implements Runnable {

    private final ApplicationPreference preference;

    public IconLoadTask(ApplicationPreference preference) {
        this.preference = preference;
    }

    @Override
    public void run() {
        ImageView icon = ApplicationPreference.getIconView(preference);
        TextView summary = ApplicationPreference.getSummaryView(preference);
        // Nothing is touched while either view is missing.
        if (icon == null || summary == null) {
            return;
        }
        Intent intent = ApplicationPreference.getLaunchIntent(preference);
        PackageManager pm = preference.getContext().getPackageManager();
        // A null intent and one that resolves to no activity are treated alike.
        ResolveInfo ri = intent != null ? pm.resolveActivity(intent, 0) : null;
        if (ri == null) {
            icon.setImageDrawable(null);
            // INVISIBLE rather than GONE, so the row keeps its space.
            summary.setVisibility(View.INVISIBLE);
            return;
        }
        // The summary becomes visible again here, undoing an earlier hide.
        icon.setImageDrawable(ri.loadIcon(pm));
        summary.setText(ri.loadLabel(pm));
        summary.setVisibility(View.VISIBLE);
    }
}
