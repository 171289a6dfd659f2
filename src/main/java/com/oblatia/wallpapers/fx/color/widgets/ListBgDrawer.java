/*
 * View that paints its area as a solid background, with an optional translucent band topOffset
 * pixels tall at the top. onLayout stores the view's local bounds, onDraw fills them, and
 * setTopOffset changes the band height and redraws.
 */
package com.oblatia.wallpapers.fx.color.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ListBgDrawer extends View {
    Paint backgroundPaint;
    Rect bounds = new Rect();
    private int topOffset;
    Paint offsetPaint;

    public ListBgDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        bounds.set(0, 0, right - left, bottom - top);
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Paints are created lazily on the first draw: opaque black for the body and translucent
        // black for the band.
        if (backgroundPaint == null) {
            backgroundPaint = new Paint();
            backgroundPaint.setColor(0xff000000);
        }
        if (offsetPaint == null) {
            offsetPaint = new Paint();
            offsetPaint.setColor(0x60000000);
        }
        int top = bounds.top;
        int bottom = bounds.bottom;
        // The band and the body split the height; with a height of 500 and topOffset 100, the band
        // covers 0 to 100 and the body 100 to 500. A zero or negative offset draws only the body.
        if (topOffset > 0) {
            int offsetBottom = top + topOffset;
            canvas.drawRect(bounds.left, top, bounds.right, offsetBottom, offsetPaint);
            top = offsetBottom;
        }
        canvas.drawRect(bounds.left, top, bounds.right, bottom, backgroundPaint);
    }

    public void setTopOffset(final int topOffset) {
        // An unchanged value returns early and skips the redraw.
        if (topOffset == this.topOffset) {
            return;
        }
        this.topOffset = topOffset;
        invalidate();
    }
}
