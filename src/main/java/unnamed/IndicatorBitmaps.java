/*
 * Draws a string resource centered in a square ARGB_8888 bitmap whose density is set to the
 * display's, in one color and with an optional shadow.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import tiny.lib.misc.App;

/**
 * Small square bitmaps holding one glyph, such as the high and low temperature marks.
 */
public final class IndicatorBitmaps {
	private IndicatorBitmaps() {
	}

	public static Bitmap create(int textRes, int size, int color, DisplayMetrics metrics,
			float shadowRadius, float shadowDx, float shadowDy, int shadowColor) {
		// A size of zero or less still yields a 1×1 bitmap.
		int side = Math.max(1, size);
		Bitmap bmp = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		bmp.setDensity(metrics.densityDpi);
		String text = App.getString(textRes);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(side);
		if (shadowRadius > 0) {
			paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
		}
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		// shrink the glyph so it fits the square
		float fit = Math.min(1f, Math.min((float) side / Math.max(1, bounds.width()), (float) side / Math.max(1, bounds.height())));
		// For a side of 40 and first bounds 60 wide and 30 high, fit = min(1, 40/60, 40/30) ≈
		// 0.667, so the size drops to about 26.7; text that already fits keeps size 40.
		paint.setTextSize(side * fit);
		paint.getTextBounds(text, 0, text.length(), bounds);
		Canvas canvas = new Canvas(bmp);
		// exactCenterY of the remeasured bounds is negative for glyphs above the baseline, so
		// subtracting it moves the baseline down until the glyph's middle sits at the square's
		// middle.
		canvas.drawText(text, side / 2f, side / 2f - bounds.exactCenterY(), paint);
		return bmp;
	}
}
