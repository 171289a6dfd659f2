/*
 * Static geometry and touch helpers used by the crop overlay and view.
 */
package com.oblatia.ui;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

final class CropUtils {

	private CropUtils() {
	}

	/**
	 * Each edge v becomes pivot + (v - pivot) * scale; a null pivot means the origin. For example,
	 * left 10 and right 30 scaled by 2 about 20 become 0 and 40.
	 */
	static void scaleRect(RectF rect, float scale, PointF pivot) {
		
		float pivotX = 0, pivotY = 0;
		if (pivot != null)
		{
			pivotX = pivot.x;
			pivotY = pivot.y;
		}
		
		rect.set((rect.left - pivotX) * scale + pivotX,
				(rect.top - pivotY) * scale + pivotY, pivotX
						+ (rect.right - pivotX) * scale, pivotY
						+ (rect.bottom - pivotY) * scale);
	}

	static void scaleRectFromCenter(RectF rect, float scaleX, float scaleY) {
		float centerX = rect.left + rect.width() / 2;
		float centerY =  rect.top + rect.height() / 2;
		float width = rect.width() * scaleX;
		float height = rect.height() * scaleY;
		
		rect.set(centerX - width / 2, centerY - height / 2,
				centerX + width / 2, centerY + height / 2);
	}

	/**
	 * Gives the distance between the first two pointers, so the event must carry at least two.
	 */
	static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	
	/**
	 * Both tests are inclusive and widen the range by slop on each side.
	 */
	static boolean isWithinRange(float pos, float slop, float rangeStart, float rangeEnd) {

		return (rangeStart - slop <= pos && pos <= rangeEnd + slop);
	}

	static boolean isNear(float pos, float slop, float mark) {
		return (mark - slop <= pos && pos <= mark + slop);
	}
}
