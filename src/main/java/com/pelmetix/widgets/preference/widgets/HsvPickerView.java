package com.pelmetix.widgets.preference.widgets;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A view picked by touch inside its padded area: a press or a drag reports the point as fractions
 * 0..1 of the area's width and height, and the view is drawn again.
 */
abstract class HsvPickerView extends View {

	private final RectF area = new RectF();

	HsvPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The padded area, in view coordinates.
	 */
	final RectF area() {
		// Recomputed on every call so it follows size and padding changes. The one RectF is reused
		// and returned each time.
		area.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		return area;
	}

	/**
	 * The user picked the point x, y (0..1 from the area's left and top).
	 */
	abstract void onPicked(float x, float y);

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (getParent() != null) {
					// Keeps scrolling parents from taking over the drag once a press lands here.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// fall through
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				RectF r = area();
				// Math.max(1f, ...) avoids dividing by zero when padding leaves no room. A touch
				// at left + width / 2 gives 0.5.
				float x = (event.getX() - r.left) / Math.max(1f, r.width());
				float y = (event.getY() - r.top) / Math.max(1f, r.height());
				onPicked(Math.max(0f, Math.min(1f, x)), Math.max(0f, Math.min(1f, y)));
				invalidate();
				return true;
			default:
				// Other actions, such as cancel, are consumed without picking.
				return true;
		}
	}
}
