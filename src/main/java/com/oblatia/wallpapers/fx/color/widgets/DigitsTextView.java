/*
 * Text view that shows its text in a thin Roboto font taken from a shared font cache.
 */
package com.oblatia.wallpapers.fx.color.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.FontCache;

public class DigitsTextView extends TextView {
    public DigitsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor preview, so no font is loaded there.
        if (!isInEditMode()) {
            setTypeface(FontCache.instance.get("roboto_thin.ttf"));
        }
    }
}
