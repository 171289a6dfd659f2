package unnamed;

import android.view.MenuItem;

/**
 * Receives the choice of an OverflowMenuHelper menu.
 */
public interface ActivityListener {
	/**
	 * Gets an id along with the chosen menu item.
	 */
	boolean onMenuItemClick(int id, MenuItem item);
}
