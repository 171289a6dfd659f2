/*
 * List adapter and click handler for AppDetails rows, shared by MoreAppsActivity and
 * MoreAppsDialog. A tap opens the store and saves the current more-apps revision as clicked, which
 * checkAndShowPrompt reads to stop prompting.
 */
package com.pelmetix.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.oblatia.wallpapers.fx.color.free.R;

import java.util.List;

import tiny.lib.misc.app.ItemAdapter;
import tiny.lib.misc.utils.IntentUtils;

import unnamed.SharedContextHelper;

final class AppListAdapter extends ItemAdapter implements AdapterView.OnItemClickListener {

    /**
     * Used until setDeveloperName is called; MoreAppsDialog also passes it as the fallback for its
     * resource lookup.
     */
    String developerName = "Sample+Studio";

    public AppListAdapter(Context context, List source) {
        super(context, source, new AppItemDelegate());
    }

    public final void setDeveloperName( String name) {
        this.developerName = name;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final int getItemViewType(int position) {
        AppDetails item = (AppDetails) getItem(position);
        // The two types match AppItemDelegate's two row layouts, so the list never reuses a market
        // row for an app entry or the reverse.
        return item.isMarket ? 1 : 0;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        AppDetails info = (AppDetails) getItem(position);
        if (info != null) {
            // The store helpers receive null when the adapter was built with a non-Activity
            // context.
            Activity activity = getContext() instanceof Activity ? (Activity) getContext() : null;
            if (info.isMarket) {
                IntentUtils.openMarketSearch(activity, developerName);
            } else {
                IntentUtils.openMarketDetails(activity, info.target);
            }
            // currentRevision stays 0 until loadPromptSettings runs, so it is loaded before being
            // saved.
            MoreAppsActivity.loadPromptSettings();
            SharedContextHelper.getInstance().edit().putInt(R.string.pref_more_apps_clicked, MoreAppsActivity.currentRevision).commitChanges();
        }
    }
}
