package com.pelmetix.lib.controls;

/**
 * How a SmartSeekBar maps its track position to its value.
 */
public enum SeekBarScale {
	/**
	 * Equal steps along the whole track.
	 */
	Linear;

	/**
	 * Value at a track position.
	 */
	int valueAt(int progress, int minValue, int step) {
		// Example: progress 3 with min 10 and step 5 gives 25.
		return minValue + progress * step;
	}
}
