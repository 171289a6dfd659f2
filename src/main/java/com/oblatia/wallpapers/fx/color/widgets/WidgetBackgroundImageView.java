/*
 * Draws the overlay drawable inset by the widget_preview_padding dimension on each side:
 * drawOverlay shifts the canvas by the padding, shrinks the bounds by twice it, lets the base
 * class draw, then shifts back.
 */
package com.oblatia.wallpapers.fx.color.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.oblatia.wallpapers.fx.color.free.R;
import com.pelmetix.widgets.OverlayImageView;

public class WidgetBackgroundImageView extends OverlayImageView {
  private float padding;

  public WidgetBackgroundImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    padding = context.getResources().getDimension(R.dimen.widget_preview_padding);
  }

  @Override
  protected final void drawOverlay(Canvas canvas, Drawable d) {
    canvas.translate(padding, padding);
    d.setBounds(0, 0, getWidth() - (int) (padding * 2), getHeight() - (int) (padding * 2));
    super.drawOverlay(canvas, d);
    // Undoing the shift returns the canvas to the caller unchanged.
    canvas.translate(-padding, -padding);
  }
}
