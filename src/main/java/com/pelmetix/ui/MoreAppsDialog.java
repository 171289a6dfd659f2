/*
 * Shows the app list inside a dialog without the market row. Its positive button performs the
 * store search instead and, like a row click, saves the current revision as clicked so the launch
 * prompt stops.
 */
package com.pelmetix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.oblatia.wallpapers.fx.color.free.R;

import tiny.lib.misc.app.BaseDialog;
import tiny.lib.misc.utils.IntentUtils;
import tiny.lib.misc.utils.ResourceUtils;

import unnamed.LayoutParamsBuilder;
import unnamed.SharedContextHelper;

public final class MoreAppsDialog extends BaseDialog {

    private final AppListAdapter adapter;

    private final Activity activity;

    private ListView listView;

    public MoreAppsDialog(Activity activity) {
        super(activity);

        this.activity = activity;
        // hasMarket is false, so the market entry is left out of this list.
        adapter = new AppListAdapter(getContext(), MoreAppsActivity.buildAppList(getContext(), false));
        // The adapter's current name is passed as the fallback value.
        adapter.setDeveloperName(ResourceUtils.getStringResource(getContext(), "developer_name", adapter.developerName));
    }

    @Override
    protected final void onPrepare() {
        setTitle(R.string.more_apps_title);
        setButtonRes(DialogInterface.BUTTON_POSITIVE, R.string.more_apps_positive);
        setButtonRes(DialogInterface.BUTTON_NEGATIVE, R.string.more_apps_negative);
        // listView is assigned in createView, so this relies on createView having run before
        // onPrepare.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
    }

    @Override
    protected final View createView(Context context) {
        listView = new ListView(context);
        listView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParamsBuilder.FILL_PARENT, LayoutParamsBuilder.FILL_PARENT));
        return listView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The search starts from the activity given to the constructor rather than from the
            // dialog's context.
            IntentUtils.openMarketSearch(activity, adapter.developerName);
            MoreAppsActivity.loadPromptSettings();
            SharedContextHelper.getInstance().edit().putInt(R.string.pref_more_apps_clicked, MoreAppsActivity.currentRevision).commitChanges();
        }
        // The base handler runs for whichever button was pressed, after the positive case is
        // handled.
        super.onClick(dialog, which);
    }
}
