/*
 * Picks an alpha for a given colour on a bar that fades that colour from clear to opaque over a
 * checkerboard. The position inherited from HsvBarView holds the alpha as a fraction, set by
 * setAlphaValue or by a touch, and read back scaled to 0..255.
 */
package com.pelmetix.widgets.preference.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Bar from the colour fully transparent to fully opaque; picks the alpha 0..255.
 */
public class HsvAlphaSelectorView extends HsvBarView {

	private final Paint checkerPaint = new Paint();
	private int color = Color.BLACK;
	private OnAlphaChangedListener listener;

	public HsvAlphaSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		checkerPaint.setColor(Color.LTGRAY);
		// Starts fully opaque, alpha 255.
		position = 1f;
	}

	public final void setColor(int color) {
		this.color = color;
		invalidate();
	}

	public final void setAlphaValue(int alpha) {
		// Clamped, then scaled: 300 becomes 255 and position 1; 51 gives 0.2.
		position = Math.max(0, Math.min(255, alpha)) / 255f;
		invalidate();
	}

	public final int getAlphaValue() {
		// Rounded back: position 0.5 gives 127.5, so 128.
		return Math.round(position * 255f);
	}

	public final void setOnAlphaChangedListener(OnAlphaChangedListener listener) {
		this.listener = listener;
	}

	@Override
	void drawBar(Canvas canvas, RectF rect, boolean vertical) {
		// A checkerboard behind the gradient shows the transparency.
		canvas.drawColor(Color.WHITE);
		float cell = 8f * getResources().getDisplayMetrics().density;
		for (float y = rect.top; y < rect.bottom; y += cell) {
			for (float x = rect.left; x < rect.right; x += cell) {
				// Paints a square only where its column plus row is even; squares on the last row
				// and column are cut to the rect.
				if (((int) ((x - rect.left) / cell) + (int) ((y - rect.top) / cell)) % 2 == 0) {
					canvas.drawRect(x, y, Math.min(x + cell, rect.right), Math.min(y + cell, rect.bottom), checkerPaint);
				}
			}
		}
		// Same RGB at alpha 255 and at alpha 0, so the gradient fades without shifting hue; any
		// alpha already in color is ignored.
		int opaque = color | 0xff000000;
		int clear = color & 0x00ffffff;
		fillGradient(canvas, rect, vertical, new int[] {clear, opaque});
	}

	@Override
	void onPositionPicked(float position) {
		if (listener != null) {
			// Reads the field, which HsvBarView.onPicked has already set. Only touches reach the
			// listener, not setAlphaValue.
			listener.onAlphaChanged(getAlphaValue());
		}
	}
}
