package com.pelmetix.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.oblatia.wallpapers.fx.color.free.R;

/**
 * Image view that draws an overlay frame over its content while it is selected or activated.
 */
public class OverlayImageView extends ImageView {

	private Drawable overlay;

	public OverlayImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Loaded once; drawn only while the view is selected or activated.
		overlay = context.getResources().getDrawable(R.drawable.overlay_selected);
	}

	@Override
	public void setSelected(boolean selected) {
		boolean changed = selected != isSelected();
		super.setSelected(selected);
		if (changed) {
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Drawable d = overlay;
		if (d != null && (isSelected() || isActivated())) {
			// Bounds are reset on every draw, so the overlay follows size changes.
			d.setBounds(0, 0, getWidth(), getHeight());
			drawOverlay(canvas, d);
		}
	}

	/**
	 * Draws the overlay within the bounds already set on it.
	 */
	protected void drawOverlay(Canvas canvas, Drawable d) {
		// Subclasses may override this to draw the overlay another way; the bounds already cover
		// the whole view.
		d.draw(canvas);
	}
}
