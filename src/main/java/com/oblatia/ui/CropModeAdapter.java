/*
 * Lists the crop modes for a selector widget, building a CropMode array from the crop_mode_values
 * integer resource and pairing it by index with the crop_mode_labels string resource. Each row
 * shows that label plus a background taken from the mode's value field. indexOf maps a CropMode
 * back to its row.
 */
package com.oblatia.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.oblatia.wallpapers.utils.CropMode;

import com.oblatia.wallpapers.fx.color.free.R;

public final class CropModeAdapter extends BaseAdapter {

	private Context context;
	private CropMode[] modes;
	private String[] labels;
	
	public CropModeAdapter(Context context) {
		this.context = context;
		// The two resource arrays are read as parallel lists, so labels needs at least as many
		// entries as crop_mode_values or getView fails on the later rows.
		int[] modeValues = context.getResources().getIntArray(R.array.crop_mode_values);
		labels = context.getResources().getStringArray(R.array.crop_mode_labels);

		modes = new CropMode[modeValues.length];
		// Each resource integer is turned into a mode by CropMode.fromOrdinal, in resource order,
		// so row i is always modes[i].
		for (int i = 0; i < modeValues.length; i++)
			modes[i] = CropMode.fromOrdinal(modeValues[i]);
	}

	@Override
	public final int getCount() {
		return modes.length;
	}

	@Override
	public final Object getItem(int position) {
		return modes[position];
	}

	public final CropMode getMode(int position) {
		return modes[position];
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View result;
		if (convertView == null)
			result = LayoutInflater.from(context).inflate(R.layout.crop_mode_item, parent, false);
		else 
			result = convertView;
		
		// The cast assumes the root of the crop_mode_item layout is a CropModeListItem, whether
		// the row was just inflated or reused.
		CropModeListItem modeView = (CropModeListItem) result;
		
		CropMode mode = modes[position];
		
		modeView.title.setText(labels[position]);
		modeView.overlayImage.setBackgroundResource(mode.value);
		
		return result;
	}
	
	/**
	 * Compares by reference, which is enough for enum-like constants; returns -1 when the mode is
	 * absent or null.
	 */
	public final int indexOf(CropMode mode) {
		for (int i = 0; i < modes.length; i ++)
			if (mode == modes[i])
				return i;
		return -1;
	}

}
