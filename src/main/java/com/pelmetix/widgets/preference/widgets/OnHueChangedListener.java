package com.pelmetix.widgets.preference.widgets;

/**
 * Told the hue (0..360) the user picked on an HsvHueSelectorView.
 */
public interface OnHueChangedListener {
	/**
	 * HsvHueSelectorView passes position times 360, so the hue may be fractional.
	 */
	void onHueChanged(float hue);
}
