/*
 * An image view that applies a color filter from ColorMatrixUtils.applyPressedEffect while pressed
 * and removes it otherwise.
 */
package com.pelmetix.lib.preference.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelmetix.lib.utils.ColorMatrixUtils;

import java.util.Arrays;

public class SelectableImageView extends ImageView
{
	private ColorFilter highlightFilter;

	public SelectableImageView(Context context)
	{
		super(context);
		createHighlightFilter();
	}

	public SelectableImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		createHighlightFilter();
	}

	public SelectableImageView(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		createHighlightFilter();
	}

	/**
	 * Built once in each constructor, so every drawable state change reuses the same filter.
	 */
	private void createHighlightFilter()
	{
		ColorMatrix m = new ColorMatrix();
		ColorMatrixUtils.applyPressedEffect(m);
		highlightFilter = new ColorMatrixColorFilter(m);
	}

	@Override
	protected void drawableStateChanged()
	{
		super.drawableStateChanged();
		// Searches the current drawable state for state_pressed. Once that state is gone, the
		// filter is set to null and the image draws unfiltered.
		boolean selected = Arrays.binarySearch(getDrawableState(),
				android.R.attr.state_pressed) >= 0;
		setColorFilter(selected ? highlightFilter : null);
	}
}
