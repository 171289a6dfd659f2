/*
 * Animator evaluator that interpolates an alpha value between two Integer endpoints and returns it
 * as a white ARGB color.
 */
package com.oblatia.wallpapers.base;

import android.animation.TypeEvaluator;

final class ColorEvaluator implements TypeEvaluator {

	ColorEvaluator(HintOverlay o) {
		owner = o;
	}

	final HintOverlay owner;

	@Override
	public final Object evaluate(float f, Object start, Object end) {
		final int a0 = (Integer) start;
		final int an = (Integer) end;
		// interpolated alpha over white
		int value = (int) (a0 + (an - a0) * f);
		// Example: start 0, end 255, f 0.5 gives 127, so the result is 0x7fffffff.
		return (value << 24) | 0x00ffffff;
	}

}
