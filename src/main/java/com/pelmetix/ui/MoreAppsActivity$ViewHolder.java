package com.pelmetix.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatia.wallpapers.fx.color.free.R;

import tiny.lib.misc.app.ViewHolder;

class MoreAppsActivity$ViewHolder extends ViewHolder {

    public final TextView nameView;

    public final TextView badgeView;

    public final TextView descriptionView;

    public final ImageView iconView;

    public MoreAppsActivity$ViewHolder(View itemView) {
        super(itemView);

        // Each view may be absent from the inflated layout. bind() guards only the icon.
        nameView = (TextView) findViewById(R.id.app_name);
        badgeView = (TextView) findViewById(R.id.app_badge);
        descriptionView = (TextView) findViewById(R.id.app_description);
        iconView = (ImageView) findViewById(R.id.app_icon);

    }

    public final void bind(AppDetails appDetails) {
        setTextOrHide(nameView, appDetails.title);
        setTextOrHide(descriptionView, appDetails.description);

        if (iconView != null) {
            iconView.setImageResource(appDetails.iconRes);
        }
    }
}
