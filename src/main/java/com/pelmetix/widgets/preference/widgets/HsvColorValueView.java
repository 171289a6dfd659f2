/*
 * Draws a square for the current hue with saturation along x and value along y, and turns a touch
 * into saturation and value. Hue comes from setHue or setHsv. A touch passed in by HsvPickerView
 * updates both fields and tells the listener, and the base view then redraws.
 */
package com.pelmetix.widgets.preference.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

/**
 * Square of one hue: saturation grows to the right, value grows upwards. Picks saturation and
 * value, each 0..1.
 */
public class HsvColorValueView extends HsvPickerView {

	private final Paint paint = new Paint();
	private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float hue;
	private float saturation;
	/**
	 * Value 1 with saturation 0 puts the first marker at the top-left, the white corner.
	 */
	private float value = 1f;
	private OnSaturationValueChangedListener listener;

	public HsvColorValueView(Context context, AttributeSet attrs) {
		super(context, attrs);
		markerPaint.setStyle(Paint.Style.STROKE);
		markerPaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
	}

	/**
	 * Reads indices 0, 1 and 2 as hue, saturation and value, without clamping.
	 */
	public final void setHsv(float[] hsv) {
		hue = hsv[0];
		saturation = hsv[1];
		value = hsv[2];
		invalidate();
	}

	public final void setHue(float hue) {
		this.hue = hue;
		invalidate();
	}

	public final void setOnSaturationValueChangedListener(OnSaturationValueChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (200 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		RectF r = area();
		// Full-strength colour of the hue, shown at the top-right corner.
		int pure = Color.HSVToColor(new float[] {hue, 1f, 1f});
		Shader saturationShader = new LinearGradient(r.left, 0, r.right, 0, Color.WHITE, pure, Shader.TileMode.CLAMP);
		Shader valueShader = new LinearGradient(0, r.top, 0, r.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
		// White-to-black downwards multiplied by white-to-hue rightwards: top-left white,
		// top-right pure hue, bottom edge black.
		paint.setShader(new ComposeShader(valueShader, saturationShader, PorterDuff.Mode.MULTIPLY));
		canvas.drawRect(r, paint);
		float x = r.left + saturation * r.width();
		// Value 1 is at the top, so y is flipped: value 0.25 sits three quarters of the way down.
		float y = r.top + (1f - value) * r.height();
		// Dark marker on the bright upper half, light marker on the dark lower half.
		markerPaint.setColor(value > 0.5f ? Color.BLACK : Color.WHITE);
		canvas.drawCircle(x, y, 6f * getResources().getDisplayMetrics().density, markerPaint);
	}

	@Override
	void onPicked(float x, float y) {
		saturation = x;
		// Fraction from the top becomes value, so y 0.2 gives value 0.8. Only touches reach the
		// listener, not setHsv or setHue.
		value = 1f - y;
		if (listener != null) {
			listener.onSaturationValueChanged(saturation, value);
		}
	}
}
