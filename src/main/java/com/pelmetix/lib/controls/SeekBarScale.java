package com.pelmetix.lib.controls;

/**
 * How a SmartSeekBar maps its track position to its value.
 */
public enum SeekBarScale {
	/**
	 * Equal steps along the whole track.
	 */
	Linear
}
