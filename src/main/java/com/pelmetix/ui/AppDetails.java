/*
 * Describes one promoted app. The constructor builds resource names from fixed prefixes plus the
 * entry's suffix, looks them up in the given package, and stores the icon, title and description.
 */
package com.pelmetix.ui;

import android.content.res.Resources;

import unnamed.Logger;

public final class AppDetails {

    private final Resources resources;

    public final CharSequence title;

    public final CharSequence description;

    public final int iconRes;

    private final String packageName;

    private final String suffix;

    public final String target;

    public final boolean isMarket;

    public AppDetails(Resources resources, String packageName, String suffix, String target) {
        this.resources = resources;
        this.packageName = packageName;
        this.suffix = suffix;
        this.target = target;

        // getText and getDrawableId read resources, packageName and suffix, so these lookups must
        // follow those assignments.
        iconRes = getDrawableId("more_apps_");
        title = getText("more_apps_names_");
        description = getText("more_apps_descr_");

        // Only the literal target "market" marks the entry that opens a store search instead of
        // one app's page.
        isMarket = "market".equals(target);
    }

    /**
     * With suffix "x", the title key is string "more_apps_names_x". A missing resource (id 0) or a
     * lookup error gives null.
     */
    private CharSequence getText(String key) {
        try {
            final String name = key + suffix;
            final int id = resources.getIdentifier(name, "string", packageName);
            if (id != 0) {
                return resources.getString(id);
            }
        } catch (Exception e) {
            Logger.error("AppDetails.getString()", e);
        }
        return null;
    }

    /**
     * getIdentifier returns 0 when no drawable has that name, so 0 means no icon.
     */
    private int getDrawableId(String key) {
        try {
            final String name = key + suffix;
            return resources.getIdentifier(name, "drawable", packageName);
        } catch (Exception e)
        {
            Logger.error("AppDetails.getDrawableId()", e);
        }
        return 0;
    }
}
