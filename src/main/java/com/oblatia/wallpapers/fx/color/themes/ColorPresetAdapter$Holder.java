package com.oblatia.wallpapers.fx.color.themes;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tiny.lib.misc.app.ViewHolder;

import unnamed.ViewIds;

/**
 * Holds the label, icon and check views of one preset row, looked up once per inflated view.
 */
public class ColorPresetAdapter$Holder extends ViewHolder {

	public TextView label;
	public ImageView icon;
	public View check;

	public ColorPresetAdapter$Holder(View view) {
		super(view);
		label = (TextView) findViewById(ViewIds.presetLabel);
		icon = (ImageView) findViewById(ViewIds.presetIcon);
		check = findViewById(ViewIds.presetCheck);
	}

}
