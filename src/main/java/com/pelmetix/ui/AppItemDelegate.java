/*
 * Builds and fills list rows for AppDetails items. createView chooses one of two layouts by
 * isMarket and wraps the row in a MoreAppsActivity.ViewHolder. bindView fetches that holder again
 * to show the item.
 */
package com.pelmetix.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblatia.wallpapers.fx.color.free.R;

import tiny.lib.misc.app.InflaterProvider;
import tiny.lib.misc.app.ItemViewDelegate;
import tiny.lib.misc.app.ViewHolder;

final class AppItemDelegate implements ItemViewDelegate {

    AppItemDelegate() {
    }

    @Override
    public final View createView(InflaterProvider inflaterProvider, Object item, ViewGroup parent) {
        AppDetails appDetails = (AppDetails) item;
        // This choice matches AppListAdapter.getItemViewType, so a recycled row is handed back
        // only for an item of the same kind.
        int layout = appDetails.isMarket ? R.layout.more_apps_market_item : R.layout.more_apps_item;

        LayoutInflater inflater = inflaterProvider.getInflater(parent);
        View convertView = inflater.inflate(layout, parent,false);
        MoreAppsActivity.ViewHolder holder = new MoreAppsActivity.ViewHolder(convertView);
        return holder.itemView;
    }

    @Override
    public final void bindView(Object item, View view) {
        AppDetails appDetails = (AppDetails) item;
        // The cast assumes the view was made by createView above.
        MoreAppsActivity.ViewHolder holder = (MoreAppsActivity.ViewHolder) ViewHolder.from(view);
        holder.bind(appDetails);
    }
}
