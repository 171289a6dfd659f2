/*
 * Lists WidgetConfig entries in the platform single-choice row layout, one row per entry in list
 * order; getItem returns the config itself and getItemId its appWidgetId, which
 * WidgetChoiceListener reads by position.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblatia.wallpapers.fx.color.appwidget.WidgetConfig;

import java.util.List;

/**
 * The placed widgets to choose from, by layout name and widget number.
 */
public final class WidgetListAdapter extends BaseAdapter {
	private final List<WidgetConfig> widgets;

	public WidgetListAdapter(List<WidgetConfig> widgets) {
		this.widgets = widgets;
	}

	@Override
	public int getCount() {
		return widgets.size();
	}

	@Override
	public WidgetConfig getItem(int position) {
		return widgets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return widgets.get(position).appWidgetId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : LayoutInflater.from(parent.getContext())
				.inflate(android.R.layout.simple_list_item_single_choice, parent, false);
		WidgetConfig w = widgets.get(position);
		// A missing model or a title resource of 0 leaves an empty title, so the row reads " #"
		// and the id, e.g. " #42".
		String title = w.model != null && w.model.titleResId != 0
				? parent.getContext().getString(w.model.titleResId) : "";
		((TextView) v.findViewById(android.R.id.text1)).setText(title + " #" + w.appWidgetId);
		return v;
	}
}
