package unnamed;

import android.app.Activity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.oblatia.wallpapers.fx.color.free.R;

import java.util.List;

/**
 * Selecting images of an {@link ImageListAdapter} to delete them: a long press starts it, taps
 * then select and unselect, and the action bar offers Delete.
 */
public abstract class SelectionActionMode implements ActionMode.Callback {

	private static final int MENU_DELETE = 1;

	private final Activity activity;
	private final ImageListAdapter adapter;
	private ActionMode mode;
	private boolean active;

	public SelectionActionMode(Activity activity, ImageListAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}

	/**
	 * Deletes the selected sources and updates the adapter.
	 */
	protected abstract void onDelete(List<String> selected, ImageListAdapter adapter);

	/**
	 * Starts selecting with the item at position selected.
	 */
	public final boolean startSelection(int position) {
		// Only the first call starts the mode and clears any old selection; later calls only
		// toggle.
		if (!active) {
			active = true;
			adapter.clearSelection();
			try {
				mode = activity != null ? activity.startActionMode(this) : null;
			} catch (RuntimeException e) {
				// without an action bar the selection still works through taps and back
				Logger.error("Can't start the selection action mode", e);
				mode = null;
			}
		}
		// Right after the clear, this toggle selects the item that was long-pressed.
		toggle(position);
		return true;
	}

	private void toggle(int position) {
		adapter.setSelected(position, !adapter.isSelected(position));
		int count = adapter.getSelectedCount();
		// Unselecting the last item ends the selection.
		if (count == 0) {
			finish();
		} else if (mode != null) {
			mode.setTitle(activity.getString(R.string.selected_count, count));
			mode.invalidate();
		}
	}

	/**
	 * While selecting, a tap selects or unselects the item and true is returned.
	 */
	public final boolean handleClick(View v, int position) {
		if (!active) {
			return false;
		}
		toggle(position);
		return true;
	}

	/**
	 * Deletes the selection now (as the Delete action does).
	 */
	public final void deleteSelected() {
		// An empty selection skips onDelete, but the selection still ends.
		List<String> selected = adapter.getSelectedPaths();
		if (!selected.isEmpty()) {
			onDelete(selected, adapter);
		}
		finish();
	}

	public final void finish() {
		if (!active) {
			return;
		}
		active = false;
		adapter.clearSelection();
		// mode is cleared before m.finish(), so the onDestroyActionMode call it triggers no longer
		// matches and does no second clear.
		ActionMode m = mode;
		mode = null;
		if (m != null) {
			m.finish();
		}
	}

	/**
	 * Back ends the selection first.
	 */
	public final boolean onBackPressed() {
		if (active) {
			finish();
			return true;
		}
		return false;
	}

	@Override
	public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
		menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.delete)
				.setIcon(android.R.drawable.ic_menu_delete)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
		// False because the menu never changes; invalidate() only refreshes the title.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
		if (item.getItemId() == MENU_DELETE) {
			deleteSelected();
			return true;
		}
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode actionMode) {
		// A mode closed from outside, such as by the bar's done button, also ends the selection. A
		// stale mode's callback is ignored.
		if (mode == actionMode) {
			mode = null;
			active = false;
			adapter.clearSelection();
		}
	}
}
