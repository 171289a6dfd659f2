package com.pelmetix.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetix.widgets.WidgetIds;

import tiny.lib.misc.app.ViewHolder;

class MoreAppsActivity$ViewHolder extends ViewHolder {

    public final TextView nameView;

    public final TextView badgeView;

    public final TextView descriptionView;

    public final ImageView iconView;

    public MoreAppsActivity$ViewHolder(View itemView) {
        super(itemView);

        // Each view may be absent from the inflated layout. bind() guards only the icon.
        nameView = (TextView) findViewById(WidgetIds.app_name);
        badgeView = (TextView) findViewById(WidgetIds.app_badge);
        descriptionView = (TextView) findViewById(WidgetIds.app_description);
        iconView = (ImageView) findViewById(WidgetIds.app_icon);

    }

    public final void bind(AppDetails appDetails) {
        setTextOrHide(nameView, appDetails.title);
        setTextOrHide(descriptionView, appDetails.description);

        if (iconView != null) {
            iconView.setImageResource(appDetails.iconRes);
        }
    }
}
