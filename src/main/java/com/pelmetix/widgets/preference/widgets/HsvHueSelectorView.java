/*
 * Bar through the hue circle that maps its 0..1 position to a hue 0..360 and reports touched hues
 * to the listener.
 */
package com.pelmetix.widgets.preference.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Bar through all hues, red to red; picks the hue 0..360.
 */
public class HsvHueSelectorView extends HsvBarView {

	/**
	 * Seven pure colours at hues 0, 60 and so on up to 360, where 360 is red again, so the evenly
	 * spread stops start and end red.
	 */
	private static final int[] HUES = new int[7];
	static {
		float[] hsv = {0f, 1f, 1f};
		for (int i = 0; i < HUES.length; i++) {
			hsv[0] = i * 60f;
			HUES[i] = Color.HSVToColor(hsv);
		}
	}

	private OnHueChangedListener listener;

	public HsvHueSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setHue(float hue) {
		// Clamped, then scaled: 400 gives position 1 and 90 gives 0.25, which getHue turns back
		// into 90.
		position = Math.max(0f, Math.min(360f, hue)) / 360f;
		invalidate();
	}

	public final float getHue() {
		return position * 360f;
	}

	public final void setOnHueChangedListener(OnHueChangedListener listener) {
		this.listener = listener;
	}

	@Override
	void drawBar(Canvas canvas, RectF rect, boolean vertical) {
		fillGradient(canvas, rect, vertical, HUES);
	}

	@Override
	void onPositionPicked(float position) {
		if (listener != null) {
			listener.onHueChanged(getHue());
		}
	}
}
