package com.pelmetix.lib.preference;

/**
 * A listener that gets notified of {@link MultiActionPreference} clicks.
 */
public interface OnActionListener {

    /**
     * Called when one of action item icons was clicked.
     *
     * @param actionId Action identifier.
     */
    void onAction(int actionId);
}
