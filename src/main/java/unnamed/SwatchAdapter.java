/*
 * Feeds a grid from an int array of colours, one item per entry. setColors and setChecked replace
 * that state and notify the grid, so getView repaints each new or recycled item with its colour
 * and check state.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;

/**
 * Grid adapter of colour swatches: each item is the given item layout painted in its colour; the
 * checked swatch is shown checked when the item view is Checkable.
 */
public final class SwatchAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final int itemLayout;
	private int[] colors;
	/**
	 * -1 matches no position, so no swatch shows checked until setChecked is called.
	 */
	private int checked = -1;

	public SwatchAdapter(Context context, int[] colors, int itemLayout) {
		this.inflater = LayoutInflater.from(context);
		this.itemLayout = itemLayout;
		// A null array becomes empty, so getCount returns 0 instead of throwing.
		this.colors = colors == null ? new int[0] : colors;
	}

	public final void setColors(int[] colors) {
		this.colors = colors == null ? new int[0] : colors;
		notifyDataSetChanged();
	}

	public final void setChecked(int position) {
		checked = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return colors.length;
	}

	@Override
	public Object getItem(int position) {
		return Integer.valueOf(colors[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view still has the old colour and check state, so both are set again below on
		// every call.
		View view = convertView != null ? convertView : inflater.inflate(itemLayout, parent, false);
		view.setBackgroundColor(colors[position]);
		if (view instanceof Checkable) {
			((Checkable) view).setChecked(position == checked);
		}
		return view;
	}
}
