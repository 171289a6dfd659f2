/*
 * Lists the ColorPresets singleton. Positions map straight to preset indices and to item ids. Each
 * row shows the preset's name resource, its thumbnail as the icon background, and a check view
 * that is visible only when the adapter was built with true. Name lookups go to ColorPresets.
 */
package com.oblatia.wallpapers.fx.color.themes;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatia.preference.NamedListAdapter;
import com.oblatia.wallpapers.fx.color.free.R;

import tiny.lib.misc.app.ViewHolder;

public final class ColorPresetAdapter extends BaseAdapter implements NamedListAdapter {

	/**
	 * Counts and items are read from this shared list on each call, so every change to it shows up
	 * on the next refresh.
	 */
	private ColorPresets presets = ColorPresets.getInstance();
	private boolean showChecks;

	public ColorPresetAdapter(boolean show) {
		showChecks = show;
	}

	public final int getCount() {
		return presets.size();
	}

	public final Object getItem(int i) {
		return presetAt(i);
	}

	private ColorPreset presetAt(int i) {
		return presets.get(i);
	}

	public final long getItemId(int i) {
		return i;
	}

	public final View getView(int i, View view, ViewGroup viewgroup) {
		// inflate lets a recycled row view be passed in for reuse rather than always inflating a
		// new one.
		Holder holder = (Holder) Holder.inflate(Holder.class, view, viewgroup.getContext(), viewgroup, R.layout.preset_item);

		ColorPreset data = presetAt(i);
		Holder.setTextResOrHide(holder.label, data.nameResId);
		holder.icon.setBackgroundResource(data.thumbnailResId);
		// Gone rather than invisible, so rows without checks take no space for the check view.
		holder.check.setVisibility(showChecks ? View.VISIBLE : View.GONE);

		return holder.itemView;
	}

	@Override
	public final String nameAt(int i) {
		return presets.nameAt(i);
	}

	@Override
	public final int indexOfName(String s) {
		try {
			return presets.indexOfName(s);
		} catch (Exception e) {
			// Any failure in the lookup is reported as -1, the same as a missing name.
			return -1;
		}
	}

	/**
	 * Finds the label, icon and check views of a preset_item row when it is constructed.
	 */
	public static class Holder extends ViewHolder {

		public TextView label;
		public ImageView icon;
		public View check;

		public Holder(View view) {
			super(view);
			label = (TextView) findViewById(R.id.preset_label);
			icon = (ImageView) findViewById(R.id.preset_icon);
			check = findViewById(R.id.preset_check);
		}

	}

}
