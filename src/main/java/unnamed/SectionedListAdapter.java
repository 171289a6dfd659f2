/*
 * Flattens several section adapters into one list of rows, each section giving as many rows as its
 * items fill. A list position is mapped to a section and a row in it by walking the sections in
 * order. Each row is a horizontal LinearLayout of cells that the section adapter builds. View
 * types are section indices, so a row is recycled within its own section only. One shared observer
 * passes every section's changes on to the list.
 */
package unnamed;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A list made of sections, one after the other; each section is an adapter whose items are laid
 * out as rows of a fixed number of cells. A tap on a cell goes to the section's click listener;
 * in a selectable section a long press starts selecting.
 */
public class SectionedListAdapter extends BaseAdapter {

	public interface OnItemClickListener {
		void onItemClick(ListAdapter section, View v, int positionInSection);
	}

	private static final class Section {
		final ListAdapter adapter;
		final int columns;
		final OnItemClickListener listener;
		final SelectionActionMode selection;

		Section(ListAdapter adapter, int columns, OnItemClickListener listener, SelectionActionMode selection) {
			this.adapter = adapter;
			// Fewer than one column becomes one, which also keeps rows() from dividing by zero.
			this.columns = Math.max(1, columns);
			this.listener = listener;
			this.selection = selection;
		}

		int rows() {
			int n = adapter.getCount();
			// Rounds up: 7 items in 3 columns give 3 rows, the last with one item; an empty
			// adapter gives 0 rows.
			return (n + columns - 1) / columns;
		}
	}

	private final Context context;
	private final ArrayList<Section> sections = new ArrayList<Section>();
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public SectionedListAdapter(Context context) {
		this.context = context;
	}

	public void addSection(ListAdapter adapter, int columns, OnItemClickListener listener) {
		add(new Section(adapter, columns, listener, null));
	}

	public void addSelectableSection(ImageListAdapter adapter, int columns, OnItemClickListener listener,
			SelectionActionMode selection) {
		add(new Section(adapter, columns, listener, selection));
	}

	private void add(Section s) {
		sections.add(s);
		// The shared observer reports a section's changes as changes of this whole adapter.
		s.adapter.registerDataSetObserver(observer);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int n = 0;
		for (Section s : sections) {
			n += s.rows();
		}
		return n;
	}

	/**
	 * Section index of a row; rowInSection[0] receives the row within it.
	 */
	private int locate(int row, int[] rowInSection) {
		// With sections of 3 and 4 rows, row 5 skips the first section (5 - 3 = 2) and gives
		// section 1, row 2; row 7 or more runs past the end and throws.
		int r = row;
		for (int i = 0; i < sections.size(); i++) {
			int rows = sections.get(i).rows();
			if (r < rows) {
				rowInSection[0] = r;
				return i;
			}
			r -= rows;
		}
		throw new IndexOutOfBoundsException("row " + row);
	}

	@Override
	public Object getItem(int position) {
		// The list position stands for both the item and its id; the section items are reached
		// through the cells.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// At least one type is reported even with no sections, since a list adapter may not report
		// fewer than one.
		return Math.max(1, sections.size());
	}

	@Override
	public int getItemViewType(int position) {
		// The section index is the type, which stays below getViewTypeCount as sections are only
		// ever added.
		return locate(position, new int[1]);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Rows are not clickable as a whole; their cells are.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public boolean isEmpty() {
		for (Section s : sections) {
			if (!s.adapter.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] r = new int[1];
		final Section section = sections.get(locate(position, r));
		LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : null;
		// A recycled row is reused only when it has as many cells as this section has columns;
		// otherwise a new row is built.
		if (row == null || row.getChildCount() != section.columns) {
			row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
		}
		int count = section.adapter.getCount();
		for (int c = 0; c < section.columns; c++) {
			// Cell c of row r shows item r*columns + c: in 3 columns, row 2 shows items 6, 7 and
			// 8.
			final int pos = r[0] * section.columns + c;
			View old = c < row.getChildCount() ? row.getChildAt(c) : null;
			View cell;
			if (pos < count) {
				// Only a cell tagged with a position came from the section adapter and may be
				// handed back to it for reuse; a filler view is never offered.
				View convert = old != null && old.getTag(CELL_TAG_KEY) instanceof Integer ? old : null;
				cell = section.adapter.getView(pos, convert, row);
				cell.setVisibility(View.VISIBLE);
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (section.listener != null) {
							// pos is fixed per cell when it is bound, so the listener gets the
							// position within the section, not the list row.
							section.listener.onItemClick(section.adapter, v, pos);
						}
					}
				});
				if (section.selection != null) {
					cell.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							// A long press starts selecting with this item, or toggles it if
							// selecting has already begun.
							return section.selection.startSelection(pos);
						}
					});
				} else {
					// Clearing the long press keeps a recycled cell from holding a listener that a
					// selectable section set on it.
					cell.setOnLongClickListener(null);
					cell.setLongClickable(false);
				}
			} else {
				// empty cell at the end of the last row keeps the column widths
				cell = old != null && !(old.getTag(CELL_TAG_KEY) instanceof Integer) ? old : new View(context);
				// INVISIBLE keeps the filler's weighted share of the width, and its clicks are
				// removed so a tap past the last item does nothing.
				cell.setVisibility(View.INVISIBLE);
				cell.setOnClickListener(null);
				cell.setClickable(false);
			}
			if (pos < count) {
				// The tag marks an adapter cell and its position; fillers stay untagged, which the
				// reuse checks above depend on.
				cell.setTag(CELL_TAG_KEY, pos);
			}
			// The row changes only for a new or different view: the old child at c goes, and the
			// new cell gets an equal share of the width, keeping a fixed height that the adapter
			// gave it.
			if (cell != old) {
				if (old != null) {
					row.removeViewAt(c);
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
				ViewGroup.LayoutParams given = cell.getLayoutParams();
				if (given != null && given.height > 0) {
					lp.height = given.height;
				}
				// addView refuses a child that still has a parent, so a cell the adapter returned
				// from elsewhere is detached first.
				if (cell.getParent() instanceof ViewGroup) {
					((ViewGroup) cell.getParent()).removeView(cell);
				}
				row.addView(cell, c, lp);
			}
		}
		return row;
	}

	/** Tag key of a cell holding its position in the section (any id resource of the app). */
	private static final int CELL_TAG_KEY = com.oblatia.wallpapers.fx.color.free.R.id.container;
}
