/*
 * Keeps the track length equal to the number of steps in min..max, and converts between track
 * position and logical value through the scale, clamping at both ends.
 */
package com.pelmetix.lib.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * SeekBar working in logical values: a range min..max walked in steps. Its change listener is told
 * the logical value, not the raw track position.
 */
public class SmartSeekBar extends SeekBar {

	private int minValue = 0;
	private int maxValue = 100;
	private int step = 1;
	private SeekBarScale scale = SeekBarScale.Linear;

	public SmartSeekBar(Context context) {
		super(context);
		updateRange();
	}

	public SmartSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		updateRange();
	}

	public final void setMinValue(int minValue) {
		// The value is read before the range changes and then set again. It survives unless it now
		// lies outside the range, where it is clamped.
		int value = getValue();
		this.minValue = minValue;
		updateRange();
		setValue(value);
	}

	public final void setMaxValue(int maxValue) {
		int value = getValue();
		this.maxValue = maxValue;
		updateRange();
		setValue(value);
	}

	public final void setStep(int step) {
		int value = getValue();
		// A step below 1 becomes 1, which keeps the divisions in updateRange and setValue away
		// from zero.
		this.step = step < 1 ? 1 : step;
		updateRange();
		setValue(value);
	}

	public final void setScale(SeekBarScale scale) {
		this.scale = scale;
	}

	private void updateRange() {
		// Floor division: min 0, max 10 and step 3 give max 3, so the positions mean 0, 3, 6 and
		// 9. A max below min leaves a single position.
		int span = Math.max(0, maxValue - minValue);
		setMax(span / step);
	}

	/**
	 * Logical value of a track position.
	 */
	final int valueOf(int progress) {
		int value = scale.valueAt(progress, minValue, step);
		return value > maxValue ? maxValue : value;
	}

	public final void setValue(int value) {
		if (value < minValue) {
			value = minValue;
		}
		if (value > maxValue) {
			value = maxValue;
		}
		// Rounds to the nearest step: with min 0 and step 3, a value of 5 gives round(1.67) = 2,
		// which shows as 6.
		setProgress(Math.round((value - minValue) / (float) step));
	}

	public final int getValue() {
		return valueOf(getProgress());
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		super.setOnSeekBarChangeListener(listener == null ? null : new ValueListener(listener));
	}

	/**
	 * Hands the logical value to the wrapped listener.
	 */
	private final class ValueListener implements OnSeekBarChangeListener {
		private final OnSeekBarChangeListener target;

		ValueListener(OnSeekBarChangeListener target) {
			this.target = target;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			target.onProgressChanged(seekBar, valueOf(progress), fromUser);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			target.onStartTrackingTouch(seekBar);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			target.onStopTrackingTouch(seekBar);
		}
	}
}
