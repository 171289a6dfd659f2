/*
 * Shows a clock preview by handing all drawing to a ClockRenderer instead of TextView's own text
 * drawing, since onDraw never calls super. The setters pass values to the renderer and invalidate.
 * setTextSize updates the renderer before the TextView, so both use one size. onMeasure takes the
 * width from the renderer and the height from its paints.
 */
package com.oblatia.wallpapers.fx.color.appwidget.prefs;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.ClockRenderer;

public class ClockTextView extends TextView {

	private final ClockRenderer renderer = new ClockRenderer();

	public ClockTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setPreviewText(String[] t) {
		renderer.setPreviewText(t);
		invalidate();
	}

	public void setTypefaces(String typefaces) {
		renderer.setTypefaces(typefaces);
		invalidate();
	}

	public void setAmPmAsSuffix(boolean amPmSuffix) {
		renderer.amPmAsSuffix = amPmSuffix;
		invalidate();
	}

	@Override
	public void setTextSize(int unit, float size) {
		renderer.setTextSize(unit, size);
		super.setTextSize(unit, size);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		renderer.draw(canvas, getPaddingLeft(), getHeight(), getCurrentTextColor());
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int measuredWidth;
		int measuredHeight;

		if (widthMode == MeasureSpec.UNSPECIFIED) {
			measuredWidth = renderer.measureWidth();
		} else if (widthMode == MeasureSpec.AT_MOST) {
			// AT_MOST caps the renderer's width, e.g. a 200px limit and a 260px preview give 200;
			// EXACTLY takes the given size as is.
			measuredWidth = Math.min(widthSize, renderer.measureWidth());
		} else {
			measuredWidth = widthSize;
		}
		
		if (heightMode == MeasureSpec.UNSPECIFIED) {
			// height of the tallest of the three text parts
			measuredHeight = 0;
			for (int i = 0; i < 3; i++) {
				renderer.preparePaint(i, 0);
				// ascent is negative, so ascent -30 and descent 8 give a 38px line; preparePaint
				// must run first so the paint is set up for that part.
				measuredHeight = (int) Math.max(measuredHeight, -renderer.paints[i].ascent() + renderer.paints[i].descent());
			}
		} else {
			measuredHeight = heightSize;
		}
		
		setMeasuredDimension(measuredWidth, measuredHeight);
	}
}
