/*
 * Tabs are TextViews added to a horizontal LinearLayout inside the scroll view. The selected field
 * sets the text colours and the centred scroll position. scrollPosition and scrollOffset place the
 * indicator that dispatchDraw paints. The pager drives both through the page-change callbacks:
 * onPageScrolled slides the indicator, and onPageSelected recolours and recentres through
 * setCurrentTab. notifyDataSetChanged does nothing until setViewPager has supplied a pager with an
 * adapter.
 */
package tiny.lib.misc.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one title per page, the current one in the active colour with an
 * indicator bar under it that follows the page scroll; a tap on a title shows its page.
 * setViewPager() takes the titles from the pager's adapter (notifyDataSetChanged() reads them
 * again); addTab() adds one directly.
 */
public class ViewPagerHeader extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	/**
	 * Holds only TextViews created by addTab; updateTabColors casts every child to TextView.
	 */
	private final LinearLayout strip;
	private final Paint indicatorPaint = new Paint();
	private final Paint shadowPaint = new Paint();
	private final int indicatorHeight;
	private final int shadowHeight;
	private ViewPager pager;
	private int activeTextColor = 0xffffffff;
	private int inactiveTextColor = 0xff888888;
	private boolean topShadowVisible = true;
	/**
	 * Index of the tab drawn in the active colour.
	 */
	private int selected;
	/**
	 * Page at the left edge of the current swipe; the indicator starts at this tab.
	 */
	private int scrollPosition;
	/**
	 * Fraction of the way toward page scrollPosition + 1, from 0 up to below 1; 0 means the
	 * indicator sits exactly under scrollPosition.
	 */
	private float scrollOffset;

	public ViewPagerHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Stretches the strip to the view's width, so the equally weighted tabs fill it when they
		// fit.
		setFillViewport(true);
		setWillNotDraw(false);
		strip = new LinearLayout(context);
		strip.setOrientation(LinearLayout.HORIZONTAL);
		addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Sizes are truncated to whole pixels; at density 2.0, 3dp becomes 6px.
		indicatorHeight = dp(3);
		shadowHeight = dp(2);
		indicatorPaint.setColor(0xff33b5e5);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// This setter holds a single listener, so it replaces any page-change listener set on the
		// pager before.
		pager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	/**
	 * Rebuilds the titles from the pager's adapter.
	 */
	public void notifyDataSetChanged() {
		PagerAdapter adapter = pager != null ? pager.getAdapter() : null;
		if (adapter == null) {
			return;
		}
		// Clearing first keeps the child count equal to the adapter count, so each rebuilt tab
		// records its page index 0..n-1 when it is added.
		strip.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addTab(adapter.getPageTitle(i));
		}
		setCurrentTab(pager.getCurrentItem());
	}

	public void addTab(CharSequence title) {
		// Captured as the child index at add time; the click handler uses it as the page number.
		final int position = strip.getChildCount();
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tab.setPadding(dp(16), dp(10), dp(16), dp(10));
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a pager, the pager's onPageSelected callback calls setCurrentTab, so the
				// strip does not update itself here.
				if (pager != null) {
					pager.setCurrentItem(position);
				} else {
					setCurrentTab(position);
				}
			}
		});
		// Width 0 with weight 1 gives every tab an equal share of the strip's width.
		strip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		updateTabColors();
	}

	public void clearTabs() {
		strip.removeAllViews();
		// Only the selection resets; scrollPosition and scrollOffset keep their old values until
		// the next setCurrentTab or scroll.
		selected = 0;
	}

	public void setCurrentTab(int position) {
		selected = position;
		scrollPosition = position;
		scrollOffset = 0f;
		updateTabColors();
		View tab = strip.getChildAt(position);
		if (tab != null) {
			// Centres the tab: with left 300, width 100 and a view 400 wide, the target is 300 -
			// 150 = 150, so the tab spans 150..250 of the visible 0..400.
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
		invalidate();
	}

	public void setActiveTextColor(int color) {
		activeTextColor = color;
		updateTabColors();
	}

	public void setInActiveTextColor(int color) {
		inactiveTextColor = color;
		updateTabColors();
	}

	public void setTabColor(int color) {
		indicatorPaint.setColor(color);
		invalidate();
	}

	public void setTopShadowVisible(boolean visible) {
		topShadowVisible = visible;
		invalidate();
	}

	private void updateTabColors() {
		for (int i = 0; i < strip.getChildCount(); i++) {
			((TextView) strip.getChildAt(i)).setTextColor(i == selected ? activeTextColor : inactiveTextColor);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View tab = strip.getChildAt(scrollPosition);
		if (tab != null) {
			float left = tab.getLeft();
			float right = tab.getRight();
			View next = strip.getChildAt(scrollPosition + 1);
			// Interpolates both edges toward the next tab: with tab 0 at 0..100, tab 1 at 100..250
			// and offset 0.5, the bar spans 50..175.
			if (next != null && scrollOffset > 0f) {
				left += (next.getLeft() - left) * scrollOffset;
				right += (next.getRight() - right) * scrollOffset;
			}
			canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
		}
		if (topShadowVisible) {
			// Fades from translucent black at the top edge to transparent over shadowHeight
			// pixels.
			shadowPaint.setShader(new LinearGradient(0, 0, 0, shadowHeight, 0x60000000, 0, Shader.TileMode.CLAMP));
			// The canvas is in scrolled content coordinates, so adding getScrollX keeps the shadow
			// over the visible area.
			canvas.drawRect(getScrollX(), 0, getScrollX() + getWidth(), shadowHeight, shadowPaint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		scrollPosition = position;
		// Only the indicator moves during a swipe; the text colours change when onPageSelected
		// arrives.
		scrollOffset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentTab(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// the strip follows onPageScrolled; the scroll state changes nothing
	}

}
