package com.oblatia.wallpapers.fx.color.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import unnamed.UiUtils;

public class ActionButton extends ImageButton {
    public ActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Applies the theme's selectable background so presses show feedback, and clickable plus
        // focusable let it take touch and key focus.
        this.setBackgroundResource(UiUtils.selectableBackground(context));
        this.setClickable(true);
        this.setFocusable(true);
    }
}
