package com.pelmetix.widgets.preference.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

/**
 * A bar picked along its length (horizontal when wider than tall, else vertical) holding a
 * position 0..1 and drawing a marker there; subclasses paint the bar and turn the position into
 * their value.
 */
abstract class HsvBarView extends HsvPickerView {

	private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint gradientPaint = new Paint();
	/**
	 * Position of the marker along the bar, 0..1 (0 = left or top).
	 */
	float position;

	HsvBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		markerPaint.setStyle(Paint.Style.STROKE);
		markerPaint.setStrokeWidth(3f * getResources().getDisplayMetrics().density);
	}

	/**
	 * Orientation follows the shape; a square bar counts as horizontal.
	 */
	final boolean isVertical() {
		return getHeight() > getWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// 200 x 32 dp by default, limited by the parent's specs.
		int width = resolveSize((int) (200 * density), widthMeasureSpec);
		int height = resolveSize((int) (32 * density), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	/**
	 * Paints the bar into the given rectangle.
	 */
	abstract void drawBar(Canvas canvas, RectF rect, boolean vertical);

	/**
	 * Fills rect with a gradient through colors along the bar's length.
	 */
	final void fillGradient(Canvas canvas, RectF rect, boolean vertical, int[] colors) {
		// The shader is rebuilt on every draw, so it follows the current rect and orientation.
		gradientPaint.setShader(vertical
				? new LinearGradient(0, rect.top, 0, rect.bottom, colors, null, Shader.TileMode.CLAMP)
				: new LinearGradient(rect.left, 0, rect.right, 0, colors, null, Shader.TileMode.CLAMP));
		canvas.drawRect(rect, gradientPaint);
	}

	/**
	 * The user moved the marker to a new position.
	 */
	abstract void onPositionPicked(float position);

	@Override
	protected void onDraw(Canvas canvas) {
		RectF rect = area();
		boolean vertical = isVertical();
		drawBar(canvas, rect, vertical);
		markerPaint.setColor(Color.WHITE);
		// The marker spans one stroke width on each side of the position.
		float half = markerPaint.getStrokeWidth();
		if (vertical) {
			float y = rect.top + position * rect.height();
			canvas.drawRect(rect.left, y - half, rect.right, y + half, markerPaint);
		} else {
			float x = rect.left + position * rect.width();
			canvas.drawRect(x - half, rect.top, x + half, rect.bottom, markerPaint);
		}
	}

	@Override
	final void onPicked(float x, float y) {
		// Only the coordinate along the bar's length counts; the other one is ignored.
		position = isVertical() ? y : x;
		onPositionPicked(position);
	}
}
