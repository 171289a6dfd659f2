package com.oblatia.wallpapers.fx.color.themes;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatia.wallpapers.fx.color.free.R;

import tiny.lib.misc.app.ViewHolder;

/**
 * Holds the label, icon and check views of one preset row, looked up once per inflated view.
 */
public class ColorPresetAdapter$Holder extends ViewHolder {

	public TextView label;
	public ImageView icon;
	public View check;

	public ColorPresetAdapter$Holder(View view) {
		super(view);
		label = (TextView) findViewById(R.id.preset_label);
		icon = (ImageView) findViewById(R.id.preset_icon);
		check = findViewById(R.id.preset_check);
	}

}
