/*
 * Shows the promoted-app list as a full screen and decides when to prompt the user with it.
 * buildAppList turns the more_apps array into AppDetails, filtered by exclude and include lists.
 * checkAndShowPrompt counts launches in shared preferences and, on chosen counts, calls
 * showMoreApps, which opens MoreAppsDialog or this activity. The static prompt settings are filled
 * lazily by loadPromptSettings, which must run before currentRevision is read.
 */
package com.pelmetix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatia.wallpapers.fx.color.free.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import tiny.lib.misc.App;
import tiny.lib.misc.app.ExListActivity;
import tiny.lib.misc.utils.AppInfo;
import tiny.lib.misc.utils.IntentUtils;
import tiny.lib.misc.utils.PreferencesEditor;
import tiny.lib.misc.utils.StringUtils;

import unnamed.ContentLayout;
import unnamed.SharedContextHelper;
import unnamed.WindowFlagUtils;

@ContentLayout(value = "R.layout.more_apps_activity")
public class MoreAppsActivity extends ExListActivity {

    private static int versionCode;

    private static int[] promptCounts;

    /**
     * Revision number of the app list, from resources. A click stores it, and prompting stops
     * while the stored value equals it.
     */
    static int currentRevision;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WindowFlagUtils.enableHardwareAcceleration(this);
        super.onCreate(savedInstanceState);
        // An empty result falls back to the same default the adapter uses.
        String developerName = getStringByName("developer_name");
        if (StringUtils.isEmpty(developerName)) {
            developerName = "Sample+Studio";
        }

        // true keeps the market entry in this list.
        final AppListAdapter adapter = new AppListAdapter(this, buildAppList( this, true));
        adapter.setDeveloperName(developerName);
        setListAdapter(adapter);
        getListView().setOnItemClickListener(adapter);
    }

    static ArrayList buildAppList(Context context, boolean hasMarket) {
        ArrayList appList = new ArrayList();
        final Resources resources = context.getResources();
        final HashSet blackSet = new HashSet();
        final HashSet whiteSet = new HashSet();

        Collections.addAll(blackSet, resources.getTextArray(R.array.excluded_apps));
        Collections.addAll(whiteSet, resources.getTextArray(R.array.included_apps));

        // The dialog passes false because its positive button already performs the store search.
        if (!hasMarket) {
            blackSet.add("market");
        }

        final String packageName = context.getPackageName();
        for (CharSequence item : resources.getTextArray(R.array.more_apps)) {
            String info = item.toString();
            // Each entry has the form suffix|target, e.g. "a|market" gives suffix "a" and target
            // "market". An entry with no '|' makes indexOf return -1 and substring(0, -1) throw.
            int pipeIndex = info.indexOf('|');
            String suffix = info.substring(0, pipeIndex);
            String moniker = info.substring(pipeIndex + 1);

            // Exclusion wins when a target is in both lists; an empty include list admits every
            // target not excluded.
            if (!blackSet.contains(moniker) && (whiteSet.isEmpty() || whiteSet.contains(moniker))) {
                appList.add(new AppDetails(resources, packageName, suffix, moniker));
            }
        }
        return appList;
    }

    static void loadPromptSettings() {
        // Once a positive version code has been read, later calls do nothing. If package info is
        // missing, versionCode stays 0 and all values are read again on the next call.
        if (versionCode <= 0) {
            final PackageInfo packageInfo = AppInfo.getPackageInfo(App.getPackageName());
            if (packageInfo != null)
                versionCode = packageInfo.versionCode;

            currentRevision = App.getInteger(R.integer.more_apps_revision);
            promptCounts = App.getResources().getIntArray(R.array.prompt_counts);
            // binarySearch below needs these counts in ascending order, and the last one is the
            // repeat interval.
            if (promptCounts == null || promptCounts.length == 0) {
                promptCounts = new int[]{3, 10};
            }
        }
    }

    public static boolean checkAndShowPrompt(Activity activity) {
        boolean showed = false;

        loadPromptSettings();

        SharedContextHelper helper = SharedContextHelper.getInstance();

        int clickedRevision = helper.getInt(R.string.pref_more_apps_clicked, 0);
        // The user already clicked for this revision: no prompt, and the launch counter is left
        // unchanged.
        if (clickedRevision == currentRevision) {
            return showed;
        }

        int launchCount = helper.getInt(R.string.pref_launch_count, 0);
        int appVer = helper.getInt(R.string.pref_app_version, 0);

        // A new app version, or a click saved for an older revision, restarts counting at 1; that
        // stale state is cleared below.
        final boolean isReset = appVer != versionCode || clickedRevision != 0;
        if (isReset) {
            launchCount = 1;
        }
        else
        {
            launchCount ++;
        }

        final PreferencesEditor editor = helper.edit();
        if (appVer != versionCode) {
            editor.putInt(R.string.pref_app_version, versionCode);
        }

        if (clickedRevision != 0) {
            editor.putInt(R.string.pref_more_apps_clicked, 0);
        }

        editor.putInt(R.string.pref_launch_count, launchCount);
        editor.commitChanges();

        boolean showPrompt;
        final int prompt = promptCounts[promptCounts.length - 1];
        // Past the last count, the prompt shows on each multiple of it; below it, only on listed
        // counts. With {3, 10}, launches 3, 10 and 20 prompt, but 5 and 15 do not.
        if (launchCount >= prompt) {
            showPrompt = launchCount % prompt == 0;
        }
        else
        {
            showPrompt = Arrays.binarySearch(promptCounts, launchCount) >= 0;
        }

        if (showPrompt) {
            showMoreApps(activity, true);
            showed = true;
        }
        return showed;
    }

    public static void showMoreApps(Activity activity, boolean showDialog) {
        if ( showDialog && activity != null) {
            (new MoreAppsDialog( activity)).show();
        }
        else {
            final Intent intent = IntentUtils.createIntentFor(MoreAppsActivity.class);
            Context ctx = activity;
            // Without an activity the launch goes through the application context, which requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (activity == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx = App.getContext();
            }
            ctx.startActivity(intent);
        }
    }

    static class ViewHolder extends tiny.lib.misc.app.ViewHolder {

        public final TextView nameView;

        public final TextView badgeView;

        public final TextView descriptionView;

        public final ImageView iconView;

        public ViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) findViewById(R.id.app_name);
            badgeView = (TextView) findViewById(R.id.app_badge);
            descriptionView = (TextView) findViewById(R.id.app_description);
            iconView = (ImageView) findViewById(R.id.app_icon);

        }

        public final void bind(AppDetails appDetails) {
            // Text views go through setTextOrHide; the icon is set only when the row has an icon
            // view.
            setTextOrHide(nameView, appDetails.title);
            setTextOrHide(descriptionView, appDetails.description);

            if (iconView != null) {
                iconView.setImageResource(appDetails.iconRes);
            }
        }
    }
}
