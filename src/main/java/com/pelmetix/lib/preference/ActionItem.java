package com.pelmetix.lib.preference;

/**
 * Contains information about a single action item
 */
final class ActionItem {

    public final int actionId, iconResId;

    /**
     * MultiActionPreference passes the same number for both fields.
     */
    ActionItem(int actionId, int iconResId) {
        super();
        this.actionId = actionId;
        this.iconResId = iconResId;
    }
}
