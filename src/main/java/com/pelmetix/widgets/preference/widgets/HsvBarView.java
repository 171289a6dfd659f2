package com.pelmetix.widgets.preference.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar picked along its length (horizontal when wider than tall, else vertical) holding a
 * position 0..1 and drawing a marker there; subclasses paint the bar and turn the position into
 * their value.
 */
abstract class HsvBarView extends View {

	private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bar = new RectF();
	/**
	 * Position of the marker along the bar, 0..1 (0 = left or top).
	 */
	float position;

	HsvBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		markerPaint.setStyle(Paint.Style.STROKE);
		markerPaint.setStrokeWidth(3f * getResources().getDisplayMetrics().density);
	}

	final boolean isVertical() {
		return getHeight() > getWidth();
	}

	final RectF barRect() {
		bar.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		return bar;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int width = resolveSize((int) (200 * density), widthMeasureSpec);
		int height = resolveSize((int) (32 * density), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	/**
	 * Paints the bar into the given rectangle.
	 */
	abstract void drawBar(Canvas canvas, RectF rect, boolean vertical);

	/**
	 * The user moved the marker to a new position.
	 */
	abstract void onPositionPicked(float position);

	@Override
	protected void onDraw(Canvas canvas) {
		RectF rect = barRect();
		boolean vertical = isVertical();
		drawBar(canvas, rect, vertical);
		markerPaint.setColor(Color.WHITE);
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
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// fall through
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				RectF rect = barRect();
				float p = isVertical()
						? (event.getY() - rect.top) / Math.max(1f, rect.height())
						: (event.getX() - rect.left) / Math.max(1f, rect.width());
				position = Math.max(0f, Math.min(1f, p));
				invalidate();
				onPositionPicked(position);
				return true;
			default:
				return true;
		}
	}
}
