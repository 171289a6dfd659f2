/*
 * Reads values from the current theme through a context and converts dp to pixels. Every
 * TypedArray obtained here is recycled before returning.
 */
package com.pelmetix.lib.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

import tiny.lib.misc.App;

public final class ThemeUtils {

    /**
     * Returns 0 when the theme has no value for the attribute. getResourceId also yields 0 when
     * the value is not a resource reference.
     */
    public static int getSelectableItemBackgroundResId(Context context) {
        int bgResId = 0;
        final TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        if (a == null)
            return bgResId;

        if (!a.hasValue(0)) {
            a.recycle();
            return bgResId;
        }

        bgResId = a.getResourceId(0, 0);
        a.recycle();

        return bgResId;
    }

    public static float getListItemHeight(Context context, float defaultHeight) {
        final TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listPreferredItemHeight});
        if (a == null)
            return defaultHeight;

        if (!a.hasValue(0)) {
            a.recycle();
            return defaultHeight;
        }
        float  height;
        int resId = a.getResourceId(0, 0);
        // The attribute may reference a dimension resource or hold an inline dimension; both
        // branches yield pixels.
        if (resId != 0) {
            height = context.getResources().getDimension(resId);
        }
        else
        {
            height = a.getDimension(0, defaultHeight);
        }
        a.recycle();

        return height;
    }

    /**
     * The float result is truncated, so 3 dp at density 1.5 gives 4 px, not 5.
     */
    public static int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, App.getResources().getDisplayMetrics());
    }
}
