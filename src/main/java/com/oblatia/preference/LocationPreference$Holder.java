package com.oblatia.preference;

import android.view.View;
import android.widget.TextView;

import tiny.lib.misc.app.ViewHolder;

/**
 * Holds the two standard text views of a search result row.
 */
public class LocationPreference$Holder extends ViewHolder {

	public final TextView titleView;
	public final TextView subtitleView;
	
	public LocationPreference$Holder(View root) {
		super(root);
		titleView = (TextView) findViewById(android.R.id.text1);
		subtitleView = (TextView) findViewById(android.R.id.text2);
	}

}
