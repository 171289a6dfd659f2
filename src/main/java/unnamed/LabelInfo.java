package unnamed;

import android.graphics.Paint;

/**
 * A text label of the temperature graph and where it goes.
 */
public final class LabelInfo {
	public float x;
	public float y;
	public float startX;
	public float endX;
	public float prevSlope;
	public float nextSlope;
	/**
	 * Starts as LEFT, so text is drawn rightwards from x.
	 */
	public Paint.Align align = Paint.Align.LEFT;
	public String text;
	public int count;
	public GraphPoint point;
	public GraphPoint prevPoint;
	public GraphPoint nextPoint;
}
