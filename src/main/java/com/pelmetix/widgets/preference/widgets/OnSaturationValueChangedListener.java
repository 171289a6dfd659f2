package com.pelmetix.widgets.preference.widgets;

/**
 * Told the saturation and value (each 0..1) the user picked on an HsvColorValueView.
 */
public interface OnSaturationValueChangedListener {
	void onSaturationValueChanged(float saturation, float value);
}
