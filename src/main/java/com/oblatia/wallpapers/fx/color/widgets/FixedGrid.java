/*
 * Frame layout that places one view per adapter item in a fixed number of columns, sizes every
 * cell to the widest and tallest child and centers a partly filled last row. Setting the adapter
 * or the column count, or a data change reported through the registered observer, rebuilds all
 * children from the adapter. onMeasure then works out the cell size and stores it in cellWidth and
 * cellHeight for onLayout to read, so layout relies on a measure pass having run first.
 */
package com.oblatia.wallpapers.fx.color.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

import unnamed.GridDataSetObserver;
import unnamed.LayoutParamsProvider;
import unnamed.UiUtils;

public class FixedGrid extends FrameLayout {
    private Adapter adapter;
    private int columns = 3;
    /**
     * Registered only with the current adapter; it reaches populateViews through refreshViews.
     */
    private DataSetObserver dataSetObserver = new GridDataSetObserver(this);
    /**
     * Extra horizontal space, converted from dp to pixels, that is added to each cell when a
     * column has enough room to spare.
     */
    private int gap = UiUtils.dp(32);
    /**
     * Cell size written by onMeasure and read by onLayout, which recomputes the width from its own
     * bounds.
     */
    private int cellWidth;
    private int cellHeight;

    // Lets the data set observer rebuild the children.
    public static void refreshViews(FixedGrid grid) {
        grid.populateViews();
    }

    public FixedGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCols() {
        return columns;
    }

    public final void setColumns(int c) {
        // Setting the same count does nothing, which avoids a rebuild.
        if (c != this.columns) {
            this.columns = c;
            populateViews();
        }
    }

    public void setAdapter(Adapter a) {
        if (adapter != a) {
            // The old adapter is unregistered first so its later changes no longer rebuild this
            // grid; passing the current adapter again is a no-op.
            if (adapter != null) {
                adapter.unregisterDataSetObserver(dataSetObserver);
            }
            this.adapter = a;
            if (adapter != null) {
                adapter.registerDataSetObserver(dataSetObserver);
            }
            populateViews();
        }
    }

    public Adapter getAdapter() {
        return adapter;
    }

    private void populateViews() {
        // Every child is discarded and recreated with no convert view, so item views are never
        // reused between rebuilds.
        removeAllViewsInLayout();
        if (adapter != null) {
            final int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                View v = adapter.getView(i, null, this);
                addView(v, LayoutParamsProvider.getInstance().defaultParams());
            }
            postInvalidate();
        }
    }

    private static int getSpecSize(int spec) {
        return MeasureSpec.getSize(spec);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int availableWidth = getSpecSize(widthMeasureSpec);
        // The first pass lets each child pick its own width up to the available width, or any
        // width when the parent gives 0, and any height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(availableWidth, availableWidth > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
        int unspecifiedMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int maxChildWidth = 0;
        int maxChildHeight = 0;
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child != null) {
                child.measure(widthSpec, unspecifiedMeasureSpec);
                maxChildWidth = Math.max(child.getMeasuredWidth(), maxChildWidth);
                maxChildHeight = Math.max(child.getMeasuredHeight(), maxChildHeight);
            }
        }
        // Rounds up: 7 children in 3 columns give (2 + 7) / 3 = 3 rows.
        int rows = (columns - 1 + childCount) / columns;
        int childWidth = maxChildWidth;
        // Widens cells only when they fit. With 900 px, 3 columns and a widest child of 200,
        // columnWidth is 300 and the spare is 100; if gap were 64 the cell becomes 264, and a
        // spare no larger than gap makes it the full 300.
        if (columns * childWidth < availableWidth) {
            int columnWidth = availableWidth / columns;
            int spareWidth = columnWidth - maxChildWidth;
            if (spareWidth > gap) {
                childWidth += gap;
            } else {
                childWidth = columnWidth;
            }
        }
        // Shrinks cells that would overflow, e.g. a widest child of 400 in 3 columns of 900 px
        // becomes 300; skipped when the width is unconstrained.
        if (availableWidth > 0 && columns * childWidth > availableWidth) {
            childWidth = availableWidth / columns;
        }
        // The second pass forces every child to the same cell size.
        int childWidthSpec = View.MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
        int childHeightSpec = View.MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child != null) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
        cellWidth = childWidth;
        cellHeight = maxChildHeight;
        // Reports whole cells only, so the grid can be narrower than the available width.
        setMeasuredDimension(columns * childWidth, rows * maxChildHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Starts one row above 0 because index 0 begins a row and adds cellHeight.
        int y = -cellHeight;
        int x = 0;
        final int count = getChildCount();
        // Uses the laid-out width instead of the measured cell width, so the cells fill the bounds
        // the parent gave.
        cellWidth = (r - l) / columns;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (i % columns == 0) {
                y += cellHeight;
                int rowRemains = (count - i);
                // Centers a short last row: 7 children in 3 columns leave 1 at index 6, so x = (3
                // - 1) * cellWidth / 2 = cellWidth.
                if (rowRemains < columns) {
                    x = ((columns - rowRemains) * cellWidth / 2);
                } else {
                    x = 0;
                }
            }
            if (child != null) {
                child.layout(x, y, x + cellWidth, y + cellHeight);
            }
            x += cellWidth;
        }
    }
}
