/*
 * List adapter over a given list of widget models that checks the row whose model is the very same
 * instance as the selected one.
 */
package com.oblatia.wallpapers.fx.color.appwidget.prefs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.TextView;

import com.oblatia.wallpapers.fx.color.appwidget.WidgetModel;
import com.oblatia.wallpapers.fx.color.free.R;

import java.util.List;

/**
 * Rows of the layout picker: model title and grid size, the current model checked.
 */
final class WidgetChoiceAdapter extends BaseAdapter {

	private final List<WidgetModel> models;
	private final WidgetModel selected;

	WidgetChoiceAdapter(List<WidgetModel> models, WidgetModel selected) {
		this.models = models;
		this.selected = selected;
	}

	WidgetModel getModel(int position) {
		return models.get(position);
	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public Object getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the list is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and only its texts and check state are rewritten.
		View v = convertView != null ? convertView
				: LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_model_item, parent, false);
		// The row's root view must implement Checkable, and the check compares by identity, not
		// equals.
		WidgetModel model = models.get(position);
		((TextView) v.findViewById(android.R.id.text1)).setText(model.titleResId);
		((TextView) v.findViewById(android.R.id.text2)).setText(
				parent.getContext().getString(R.string.widget_model_size, model.gridWidth, model.gridHeight));
		((Checkable) v).setChecked(model == selected);
		return v;
	}
}
