/*
 * Horizontal scroll view that records, on every measure pass, the width its parent offered, so
 * callers can read it back through getPreferredMaxWidth; layout is passed straight to the base
 * class.
 */
package com.oblatia.wallpapers.fx.color.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class CompatHorizontalScrollView extends HorizontalScrollView {
    private int preferredMaxWidth;
    private View.OnLayoutChangeListener layoutChangeListener;

    public CompatHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Keeps the listener; it is never notified.
     */
    public void setOnLayoutChangeListener(View.OnLayoutChangeListener l) {
        layoutChangeListener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        // An UNSPECIFIED width carries no real limit, so it is stored as 0; AT_MOST and EXACTLY
        // store the spec's size, e.g. AT_MOST 720 gives 720.
        if (widthMode != MeasureSpec.UNSPECIFIED) {
            preferredMaxWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        } else {
            preferredMaxWidth = 0;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Value from the most recent onMeasure; it is 0 before the first measure or when the width was
     * unconstrained.
     */
    public int getPreferredMaxWidth() {
        return preferredMaxWidth;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
}
