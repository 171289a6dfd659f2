/*
 * Calls FixedGrid.refreshViews on its grid for both a data change and an invalidation, so the
 * grid's views are rebuilt from the adapter in either case.
 */
package unnamed;

import android.database.DataSetObserver;

import com.oblatia.wallpapers.fx.color.widgets.FixedGrid;

/**
 * Rebuilds a FixedGrid when its adapter's data changes.
 */
public final class GridDataSetObserver extends DataSetObserver {
	private final FixedGrid grid;

	public GridDataSetObserver(FixedGrid grid) {
		this.grid = grid;
	}

	@Override
	public void onChanged() {
		FixedGrid.refreshViews(grid);
	}

	@Override
	public void onInvalidated() {
		FixedGrid.refreshViews(grid);
	}
}
