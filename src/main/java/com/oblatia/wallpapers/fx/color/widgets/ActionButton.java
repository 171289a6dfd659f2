/*
 * Image button that, when inflated from XML, takes the theme's selectable-item background and is
 * made clickable and focusable so it reacts to touch and focus.
 */
package com.oblatia.wallpapers.fx.color.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.pelmetix.lib.utils.ThemeUtils;

public class ActionButton extends ImageButton {
    public ActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setBackgroundResource(ThemeUtils.getSelectableItemBackgroundResId(context));
        this.setClickable(true);
        this.setFocusable(true);
    }
}
