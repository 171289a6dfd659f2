package com.oblatia.wallpapers.fx.color.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Lays out visible children in one row, each given the same width and height as the largest child.
 */
public class WholeItemsLayout extends FrameLayout {

  private int visibleChildCount;

  public WholeItemsLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    final int count = getChildCount();
    int preferredMaxWidth = getParent() instanceof CompatHorizontalScrollView ? 
        ((CompatHorizontalScrollView) getParent()).getPreferredMaxWidth() : 0;
    int maxHeight = 0;
    int maxWidth = 0;
    int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    visibleChildCount = 0;
    for (int i = 0; i < count; i++) {
      final View child = getChildAt(i);
      if (child.getVisibility() != GONE) {
        visibleChildCount++;
        child.measure(childWidthMeasureSpec, heightMeasureSpec);
        maxWidth = Math.max(child.getMeasuredWidth(), maxWidth);
        maxHeight = Math.max(child.getMeasuredHeight(), maxHeight);
      }
    }
    // Widens items so a whole number of them fill the preferred width, e.g. 1000 over items of 300
    // gives 3 per row, each 333 wide.
    // With no visible children maxWidth is 0 and there is nothing to widen.
    if (maxWidth > 0 && preferredMaxWidth > maxWidth) {
      int itemsPerRow = preferredMaxWidth / maxWidth;
      int excess = preferredMaxWidth / itemsPerRow - maxWidth;
      maxWidth += excess;
    }
    childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
    int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
    for (int i = 0; i < count; i++) {
      final View child = getChildAt(i);
      if (child.getVisibility() != GONE)
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }
    final int width = visibleChildCount * maxWidth;
    setMeasuredDimension(width, maxHeight);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int count = getChildCount();
    // Divides by the visible count from the last measure; with none visible there is nothing to
    // place.
    int availableWidth = visibleChildCount == 0 ? 0 : (r - l) / visibleChildCount;
    int height = b - t;
    int left = 0;
    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);
      if (child.getVisibility() != GONE) {
        child.layout(left, 0, left + availableWidth, height);
        left += availableWidth;
      }
    }
  }
}
