package com.pelmetix.widgets.preference.widgets;

/**
 * Told the alpha (0..255) the user picked on an HsvAlphaSelectorView.
 */
public interface OnAlphaChangedListener {
	void onAlphaChanged(int alpha);
}
