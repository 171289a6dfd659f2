/*
 * Works in two steps on one shared entries list. execute fills the list, and attach builds the
 * adapter and the single-choice dialog from it, so attach has to follow execute. The row that
 * starts the same activity as the current launch intent is shown checked. A pick is offered to the
 * change listener in serialized form before it becomes the launch intent.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.oblatia.wallpapers.fx.color.appwidget.prefs.ApplicationPreference;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tiny.lib.misc.app.BackgroundTask;
import tiny.lib.misc.app.ThreadProvider;

/**
 * Loads the choices of a tap-action preference (its predefined entries, then every launcher app)
 * in the background, then shows them in a single-choice dialog; a pick becomes the preference's
 * launch intent.
 */
public final class LoadAppCallback extends BackgroundTask {

    private final ApplicationPreference preference;
    private final Activity activity;
    /**
     * The predefined entries come first in the order the preference returns them, followed by the
     * launcher apps sorted by title.
     */
    private final ArrayList<AppEntry> entries = new ArrayList<AppEntry>();
    private AppListAdapter adapter;

    public LoadAppCallback(ApplicationPreference preference, Activity activity) {
        this.preference = preference;
        this.activity = activity;
    }

    @Override
    public void execute() {
        PackageManager pm = activity.getPackageManager();

        // predefined entries first, those that can be started
        for (Object o : ApplicationPreference.getAppEntries(preference)) {
            AppEntry e = (AppEntry) o;
            // A predefined entry with a null intent, or one that resolves to no activity, is left
            // out. A kept entry gets the resolved activity info, which attach uses to find the
            // checked row, and its icon.
            ResolveInfo ri = e.intent != null ? pm.resolveActivity(e.intent, 0) : null;
            if (ri != null) {
                e.activityInfo = ri.activityInfo;
                e.icon = ri.loadIcon(pm);
                entries.add(e);
            }
        }

        Intent launcher = new Intent(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        ArrayList<AppEntry> apps = new ArrayList<AppEntry>();
        List<ResolveInfo> infos = pm.queryIntentActivities(launcher, 0);
        for (ResolveInfo ri : infos) {
            // Each app gets its own explicit MAIN/LAUNCHER intent naming its package and activity
            // class, and a pick stores this intent.
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            i.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
            AppEntry e = new AppEntry(i, String.valueOf(ri.loadLabel(pm)));
            e.activityInfo = ri.activityInfo;
            e.icon = ri.loadIcon(pm);
            apps.add(e);
        }
        // Titles are ordered by the default locale's collation rules rather than by char codes.
        final Collator collator = Collator.getInstance();
        Collections.sort(apps, new Comparator<AppEntry>() {
            @Override
            public int compare(AppEntry a, AppEntry b) {
                return collator.compare(a.title, b.title);
            }
        });
        // No duplicates are removed, so an activity reachable through a predefined entry and from
        // the launcher is listed twice.
        entries.addAll(apps);
    }

    @Override
    public void attach(ThreadProvider threadProvider) {
        // If the activity is finishing, no dialog is shown and the loaded entries are dropped.
        if (activity.isFinishing()) {
            return;
        }
        adapter = new AppListAdapter(entries);

        // the entry that starts the same activity as the current choice is checked
        int checked = -1;
        Intent current = ApplicationPreference.getLaunchIntent(preference);
        ResolveInfo ri = current != null ? activity.getPackageManager().resolveActivity(current, 0) : null;
        ActivityInfo currentInfo = ri != null ? ri.activityInfo : null;
        // checked stays -1, so no row is marked, when there is no current intent, when it resolves
        // to nothing, or when no entry matches; the first matching entry wins.
        for (int i = 0; i < entries.size() && currentInfo != null; i++) {
            if (ApplicationPreference.isSameActivity(currentInfo, entries.get(i).activityInfo)) {
                checked = i;
                break;
            }
        }

        new AlertDialog.Builder(activity)
                .setTitle(preference.getTitle())
                .setSingleChoiceItems(adapter, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppEntry entry = adapter.getEntry(which);
                        // The change listener gets the intent as a serialized string, and only on
                        // acceptance does the preference take the entry's intent; the dialog
                        // closes either way.
                        if (ApplicationPreference.fireChangeListener(preference, ActivityIntents.serialize(entry.intent))) {
                            preference.setLaunchIntent(entry.intent);
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
