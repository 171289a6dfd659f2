/*
 * A checkable list row that draws the clock preview with a ClockRenderer. onDraw calls super
 * first, so the CheckedTextView's own content and check mark are drawn, then the preview on top.
 * The setters forward to the renderer, and setTextSize keeps renderer and view on one size.
 */
package com.oblatia.wallpapers.fx.color.appwidget.prefs;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import unnamed.ClockRenderer;

public class TypefacePreviewCheck extends CheckedTextView {

	private final ClockRenderer renderer = new ClockRenderer();

	public TypefacePreviewCheck(Context context) {
		super(context);
	}

	public TypefacePreviewCheck(Context context, AttributeSet attrs) {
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

	@Override
	public void setTextSize(int unit, float size) {
		renderer.setTextSize(unit, size);
		super.setTextSize(unit, size);
	}

	public void setAmPmAsSuffix(boolean amPmSuffix) {
		renderer.amPmAsSuffix = amPmSuffix;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		renderer.draw(canvas, getPaddingLeft(), getHeight(), getCurrentTextColor());
	}
}
