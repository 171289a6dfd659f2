package com.pelmetix.lib.utils;

import android.graphics.ColorMatrix;

/**
 * Colour matrix effects for icons and images: grey (disabled) and brightened (pressed).
 */
public final class ColorMatrixUtils {

	private ColorMatrixUtils() {
	}

	/**
	 * Removes all colour saturation, leaving the luminance.
	 */
	public static void desaturate(ColorMatrix matrix) {
		ColorMatrix grey = new ColorMatrix();
		grey.setSaturation(0f);
		// postConcat applies this after any effect already in the matrix.
		matrix.postConcat(grey);
	}

	/**
	 * Brightens every colour channel, as a pressed item is shown.
	 */
	public static void applyPressedEffect(ColorMatrix matrix) {
		// Each of R, G and B becomes c * 1.2 + 40, for example 100 becomes 160 and 200 becomes
		// 280, clamped to 255. Alpha is unchanged.
		ColorMatrix bright = new ColorMatrix(new float[] {
				1.2f, 0, 0, 0, 40,
				0, 1.2f, 0, 0, 40,
				0, 0, 1.2f, 0, 40,
				0, 0, 0, 1, 0 });
		matrix.postConcat(bright);
	}
}
