package com.oblatia.egl.ui;

/**
 * Colour (ARGB) and stroke width of the lines a {@link GlCanvas} draws.
 */
public final class LinePaint {

	/**
	 * Opaque white, width 1 by default.
	 */
	private int color = 0xffffffff;
	private float strokeWidth = 1f;

	public LinePaint() {
	}

	public LinePaint(LinePaint other) {
		color = other.color;
		strokeWidth = other.strokeWidth;
	}

	public final void setColor(int argb) {
		color = argb;
	}

	public final int getColor() {
		return color;
	}

	public final void setStrokeWidth(float width) {
		// Not range checked; the canvas draws widths below 1 as 1.
		strokeWidth = width;
	}

	public final float getStrokeWidth() {
		return strokeWidth;
	}
}
