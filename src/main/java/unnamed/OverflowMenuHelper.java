/*
 * Shows an activity's menu as a popup anchored to a view, using the context-menu machinery to
 * obtain the Menu. show() opens the context menu for the anchor. The activity is expected to pass
 * the resulting Menu to setMenu(), which copies the visible items, replaces any open popup and
 * shows a new one. Clicks dismiss the popup and forward the item's id to the listener.
 */
package unnamed;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListPopupWindow;

import java.util.ArrayList;

/**
 * An overflow menu shown as a popup under its anchor: show() asks the activity for the menu
 * (through its context menu), setMenu() takes the items and opens the popup.
 */
public class OverflowMenuHelper implements AdapterView.OnItemClickListener {
	private final Activity activity;
	private final View anchor;
	private ActivityListener listener;
	private int minWidth;
	private final ArrayList<MenuItem> items = new ArrayList<MenuItem>();
	private ListPopupWindow popup;

	public OverflowMenuHelper(Activity activity, View anchor) {
		this.activity = activity;
		this.anchor = anchor;
		// Registering the anchor is what lets openContextMenu() in show() build a menu for it.
		activity.registerForContextMenu(anchor);
	}

	public void setListener(ActivityListener listener) {
		this.listener = listener;
	}

	public void setMinWidth(int px) {
		minWidth = px;
	}

	public void show() {
		activity.openContextMenu(anchor);
	}

	/**
	 * Items are re-read on every call and only visible ones are kept, so positions in the popup
	 * index into this filtered list.
	 */
	public void setMenu(Menu menu) {
		items.clear();
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.isVisible()) {
				items.add(item);
			}
		}
		if (popup != null) {
			popup.dismiss();
		}
		popup = new ListPopupWindow(activity);
		popup.setAnchorView(anchor);
		popup.setModal(true);
		// The popup is at least as wide as the anchor. For example, minWidth 200 with a 150 px
		// anchor gives 200.
		popup.setContentWidth(Math.max(minWidth, anchor.getWidth()));
		popup.setAdapter(new ItemsAdapter());
		popup.setOnItemClickListener(this);
		popup.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is taken before dismissing so the position still matches the list. A null
		// listener just closes the popup.
		MenuItem item = items.get(position);
		popup.dismiss();
		if (listener != null) {
			listener.onMenuItemClick(item.getItemId(), item);
		}
	}

	private final class ItemsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return items.get(position).getItemId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, since all rows come from the same checked-item layout.
			CheckedTextView v = (CheckedTextView) (convertView != null ? convertView
					: activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_checked, parent, false));
			MenuItem item = items.get(position);
			v.setText(item.getTitle());
			// Only checkable items show a box; others have their check mark removed so a recycled
			// row doesn't keep an old one.
			if (item.isCheckable()) {
				v.setCheckMarkDrawable(item.isChecked() ? android.R.drawable.checkbox_on_background
						: android.R.drawable.checkbox_off_background);
			} else {
				v.setCheckMarkDrawable(null);
			}
			v.setChecked(item.isChecked());
			return v;
		}
	}
}
