/*
 * Backs the location search result list with a fixed array of LocationInfo and uses each position
 * as its item id. Each row is built through ViewHolder.inflate with the location_list_item layout
 * and shows the city as title and the location's subtitle below it.
 */
package com.oblatia.preference;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.oblatia.weather.LocationInfo;

import com.oblatia.wallpapers.fx.color.free.R;

import tiny.lib.misc.app.ViewHolder;

final class WeatherLocationAdapter extends BaseAdapter {
	final LocationPreference preference;
	private Context context;
	private LocationInfo[] locations;

	public WeatherLocationAdapter(LocationPreference preference, Context context, LocationInfo[] locations) {
		this.preference = preference;
		this.context = context;
		this.locations = locations;
	}

	@Override
	public final Object getItem(int position) {
		// Positions outside 0..getCount()-1 throw ArrayIndexOutOfBoundsException; a list only asks
		// for positions inside that range.
		return locations[position];
	}

	@Override
	public final int getCount() {
		return locations.length;
	}

	public final LocationInfo getLocation(int position) {
		return locations[position];
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// The recycled convertView is handed to ViewHolder.inflate along with the layout id, so a
		// holder is obtained for every row.
		LocationPreference.Holder holder = (LocationPreference.Holder) ViewHolder.inflate(
				LocationPreference.Holder.class, convertView, context, parent, R.layout.location_list_item);
		LocationInfo item = locations[position];
		ViewHolder.setTextOrHide(holder.titleView, item.city);
		ViewHolder.setTextOrHide(holder.subtitleView, item.getSubtitle());
		return holder.itemView;
	}
}
