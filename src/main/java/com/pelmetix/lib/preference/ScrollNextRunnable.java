/*
 * Runnable that checks whether the category is the item at the list's last visible position. If it
 * is, the runnable selects the next position so the list moves one item further. It does nothing
 * while the category has no list view, and any exception is logged under a fixed tag instead of
 * propagating.
 */
package com.pelmetix.lib.preference;

import android.widget.ListAdapter;

import unnamed.Logger;

final class ScrollNextRunnable implements Runnable {

    final ExpandablePreferenceCategory category;

    ScrollNextRunnable(ExpandablePreferenceCategory category) {
        this.category = category;
    }

    @Override
    public final void run() {
        try {

            // Scroll one item further when this category is the last visible item
            if (category.listView != null) {
                int index = category.listView.getLastVisiblePosition();
                ListAdapter adapter = category.listView.getAdapter();
                if (index < category.listView.getCount() && adapter.getItem(index) == category) {
                    category.listView.setSelection(index + 1);
                }
            }
        } catch (Exception e) {
            Logger.error("prefsListScroller", e);
        }
    }
}
