/*
 * Shows a 3x3 board whose highlighted cells follow a gravity value, and lets a touch change that
 * value. The stored gravity is split with the horizontal and vertical masks into a column and a
 * row index, which onDraw paints. onTouchEvent maps the touched cell back into gravity bits,
 * keeping the other axis in modes 1 and 2, and redraws. Callers read the result back with
 * getSelectedGravity.
 */
package com.pelmetix.widgets.preference.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

/**
 * A 3x3 board of cells (left/centre/right by top/centre/bottom); tapping a cell picks that
 * gravity. Mode 1 picks only the horizontal part (whole columns), mode 2 only the vertical part
 * (whole rows), any other mode both.
 */
public class GravityBoard extends View {

	/**
	 * Array index is the cell index, so COLUMNS[c] | ROWS[r] rebuilds the gravity of cell c, r.
	 */
	private static final int[] COLUMNS = {Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT};
	private static final int[] ROWS = {Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM};

	private final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * 1 means columns only and 2 means rows only; the default 3, like any other value, picks
	 * single cells.
	 */
	private int mode = 3;
	private int gravity = Gravity.LEFT | Gravity.TOP;

	public GravityBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		cellPaint.setColor(Color.rgb(90, 90, 90));
		selectedPaint.setColor(Color.rgb(51, 181, 229));
	}

	public final void setMode(int mode) {
		this.mode = mode;
		invalidate();
	}

	public final void setSelectedGravity(int gravity) {
		this.gravity = gravity;
		invalidate();
	}

	public final int getSelectedGravity() {
		return gravity;
	}

	/**
	 * Linear search with a fallback: with 0 as the fallback, a masked gravity that matches no
	 * entry, such as one with no vertical bits, shows in the first column or row.
	 */
	private static int indexOf(int[] values, int value, int fallback) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value) {
				return i;
			}
		}
		return fallback;
	}

	private int selectedColumn() {
		return indexOf(COLUMNS, gravity & Gravity.HORIZONTAL_GRAVITY_MASK, 0);
	}

	private int selectedRow() {
		return indexOf(ROWS, gravity & Gravity.VERTICAL_GRAVITY_MASK, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for a 180dp square; resolveSize keeps that size unless the parent's spec is exact
		// or smaller.
		int size = (int) (180 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellW = (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
		float cellH = (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
		// A 2dp inset on each side of a cell leaves a 4dp gutter between neighbours.
		float gap = 2f * getResources().getDisplayMetrics().density;
		int column = selectedColumn();
		int row = selectedRow();
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				boolean selected;
				if (mode == 1) {
					selected = c == column;
				} else if (mode == 2) {
					selected = r == row;
				} else {
					selected = c == column && r == row;
				}
				float left = getPaddingLeft() + c * cellW;
				float top = getPaddingTop() + r * cellH;
				canvas.drawRect(left + gap, top + gap, left + cellW - gap, top + cellH - gap, selected ? selectedPaint : cellPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		// Both press and release pick, so the cell under the lifted finger wins; other actions
		// change nothing but are still consumed by the return below.
		if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			float cellW = (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
			float cellH = (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
			// Clamped cell index: on a 300px-wide view with no padding cellW is 100, so x 250
			// gives column 2 and x 310 gives 3, clamped to 2. The max with 1 avoids dividing by
			// zero on a zero-width view.
			int c = Math.max(0, Math.min(2, (int) ((event.getX() - getPaddingLeft()) / Math.max(1f, cellW))));
			int r = Math.max(0, Math.min(2, (int) ((event.getY() - getPaddingTop()) / Math.max(1f, cellH))));
			if (mode == 1) {
				// Mode 1 replaces only the horizontal bits and keeps the vertical ones already
				// held.
				gravity = COLUMNS[c] | (gravity & Gravity.VERTICAL_GRAVITY_MASK);
			} else if (mode == 2) {
				gravity = ROWS[r] | (gravity & Gravity.HORIZONTAL_GRAVITY_MASK);
			} else {
				gravity = COLUMNS[c] | ROWS[r];
			}
			invalidate();
		}
		return true;
	}
}
