/*
 * Measures every adapter item once into itemLeft, the left edge of each item in one row, and then
 * treats scrolling as one offset, scrollPos, into that row. layoutChildren keeps child views only
 * for items that overlap the visible width and returns the rest to per-type scrap lists that
 * obtainView reuses. Adapter changes and setAdapter set dataChanged, so the next measure or layout
 * rebuilds itemLeft. Touch passes through onInterceptTouchEvent, which takes over horizontal
 * drags, and a GestureDetector that scrolls, flings with an OverScroller stepped in computeScroll,
 * and handles taps.
 */
package com.pelmetix.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;

/**
 * A list laid out in one horizontal row, scrolled by dragging and flinging. A tap on an item
 * calls the item click listener. One item can be the selected one (setSelection); in
 * multi-selection mode a tap flips the item's checked state before the click listener runs.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/**
	 * Both callbacks only mark the data changed; the next measure or layout remeasures every item.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			dataChanged = true;
			requestLayout();
			invalidate();
		}
	};

	private boolean dataChanged = true;
	/** Left edge of each item in the row, and the total row width at index count. */
	private int[] itemLeft = new int[1];
	/**
	 * This is the last height spec from onMeasure, kept so children measured during layout get the
	 * same height rule.
	 */
	private int measuredHeightSpec;
	/**
	 * Pixels of the row scrolled past the left padding, kept within 0 to getMaxScroll().
	 */
	private int scrollPos;
	/**
	 * Visible children keyed by adapter position; the keys stay sorted, so keyAt(0) is the
	 * leftmost item.
	 */
	private final SparseArray<View> active = new SparseArray<View>();
	private final ArrayList<ArrayList<View>> scrap = new ArrayList<ArrayList<View>>();

	private int selectedPosition = INVALID_POSITION;
	private boolean multiSelection;
	private final SparseBooleanArray checked = new SparseBooleanArray();

	private final OverScroller scroller;
	private final GestureDetector gestures;
	private final int touchSlop;
	private boolean dragging;
	private float downX, downY;
	private AbsListView.OnScrollListener scrollListener;
	private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	private boolean drawEdgeShades = true;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new OverScroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops a running fling; returning true lets the detector follow the rest
				// of the gesture.
				if (!scroller.isFinished()) {
					scroller.forceFinished(true);
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
				// distanceX is the previous x minus the current one, so a drag to the left raises
				// scrollPos and moves the items left.
				scrollTo(scrollPos + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				int max = getMaxScroll();
				if (max <= 0) {
					return false;
				}
				// The velocity is negated because a finger moving right must lower scrollPos; the
				// fling is bounded to 0..max.
				scroller.fling(scrollPos, 0, (int) -velocityX, 0, 0, max, 0, 0);
				setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_FLING);
				postInvalidateOnAnimation();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				tapAt(e.getX(), e.getY());
				return true;
			}
		});
		setHorizontalFadingEdgeEnabled(true);
		// A ViewGroup skips its own drawing by default; clearing the flag lets the fading edges be
		// drawn.
		setWillNotDraw(false);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = newAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// The scrap is cleared right after the children are detached, so no view built by the old
		// adapter reaches the new one.
		recycleAll();
		scrap.clear();
		scrollPos = 0;
		dataChanged = true;
		requestLayout();
		invalidate();
	}

	public void setListScrollListener(AbsListView.OnScrollListener listener) {
		scrollListener = listener;
	}

	public void setDrawEdgeShades(boolean draw) {
		drawEdgeShades = draw;
		setHorizontalFadingEdgeEnabled(draw);
		invalidate();
	}

	// ---- selection ----

	/**
	 * Marks one item selected (-1: none) and scrolls it into view.
	 */
	@Override
	public void setSelection(int position) {
		selectedPosition = position;
		// This scrolls now only when itemLeft is current and has an entry past the position (it
		// holds count + 1 entries); otherwise onLayout handles it through pendingScrollTo.
		if (position >= 0 && !dataChanged && position < itemLeft.length - 1) {
			scrollIntoView(position);
		} else {
			pendingScrollTo = position;
		}
		refreshItemStates();
		requestLayout();
	}

	/**
	 * Position to bring into view at the next layout, or INVALID_POSITION for none.
	 */
	private int pendingScrollTo = INVALID_POSITION;

	@Override
	public View getSelectedView() {
		return selectedPosition >= 0 ? active.get(selectedPosition) : null;
	}

	public void enableMultiSelection() {
		multiSelection = true;
		refreshItemStates();
	}

	public boolean isPositionChecked(int position) {
		return checked.get(position, false);
	}

	public void setPositionChecked(int position, boolean value) {
		if (value) {
			checked.put(position, true);
		} else {
			checked.delete(position);
		}
		refreshItemStates();
	}

	public void setCheckedPositions(int[] positions) {
		checked.clear();
		if (positions != null) {
			for (int p : positions) {
				checked.put(p, true);
			}
		}
		refreshItemStates();
	}

	private void applyState(View child, int position) {
		child.setSelected(position == selectedPosition);
		if (multiSelection) {
			boolean on = checked.get(position, false);
			child.setActivated(on);
			if (child instanceof Checkable) {
				((Checkable) child).setChecked(on);
			}
		}
	}

	private void refreshItemStates() {
		for (int i = 0; i < active.size(); i++) {
			applyState(active.valueAt(i), active.keyAt(i));
		}
		invalidate();
	}

	// ---- positions ----

	@Override
	public int getFirstVisiblePosition() {
		return active.size() > 0 ? active.keyAt(0) : INVALID_POSITION;
	}

	@Override
	public int getLastVisiblePosition() {
		return active.size() > 0 ? active.keyAt(active.size() - 1) : INVALID_POSITION;
	}

	@Override
	public int getPositionForView(View view) {
		View v = view;
		// Walks up from a nested view to the direct child of this list, so a view inside an item
		// maps to that item's position.
		while (v != null && v.getParent() != this) {
			Object p = v.getParent();
			v = p instanceof View ? (View) p : null;
		}
		if (v != null) {
			int i = active.indexOfValue(v);
			if (i >= 0) {
				return active.keyAt(i);
			}
		}
		return INVALID_POSITION;
	}

	@Override
	public int getCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	private int getMaxScroll() {
		int count = itemLeft.length - 1;
		int total = count >= 0 ? itemLeft[count] : 0;
		// Example: a row 1000 px wide in 300 px of inner width gives 700; a row narrower than the
		// width gives 0.
		return Math.max(0, total - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	private void scrollIntoView(int position) {
		// Moves as little as needed: an item cut off on the left is aligned to the left edge, and
		// one cut off on the right to the right edge. Example: inner 300, scrollPos 0 and an item
		// at 250..400 give scrollTo(100).
		int inner = getWidth() - getPaddingLeft() - getPaddingRight();
		if (inner <= 0) {
			pendingScrollTo = position;
			return;
		}
		int l = itemLeft[position];
		int r = itemLeft[position + 1];
		if (l < scrollPos) {
			scrollTo(l);
		} else if (r > scrollPos + inner) {
			scrollTo(r - inner);
		}
		pendingScrollTo = INVALID_POSITION;
	}

	private void scrollTo(int x) {
		int nx = Math.max(0, Math.min(x, getMaxScroll()));
		if (nx != scrollPos) {
			scrollPos = nx;
			layoutChildren();
			invalidate();
			reportScroll();
		}
	}

	// ---- measure / layout ----

	private ArrayList<View> scrapFor(int type) {
		while (scrap.size() <= type) {
			scrap.add(new ArrayList<View>());
		}
		return scrap.get(type);
	}

	private View obtainView(int position) {
		int type = adapter.getItemViewType(position);
		View convert = null;
		// A negative view type is neither taken from nor returned to the scrap.
		if (type >= 0) {
			ArrayList<View> list = scrapFor(type);
			if (!list.isEmpty()) {
				convert = list.remove(list.size() - 1);
			}
		}
		View v = adapter.getView(position, convert, this);
		// When the adapter built a new view instead of converting the offered one, the offered
		// view goes back to the scrap.
		if (v != convert && convert != null && type >= 0) {
			scrapFor(type).add(convert);
		}
		return v;
	}

	private void recycle(int position, View v) {
		if (adapter != null && position < adapter.getCount()) {
			int type = adapter.getItemViewType(position);
			if (type >= 0) {
				scrapFor(type).add(v);
			}
		}
	}

	private void recycleAll() {
		for (int i = 0; i < active.size(); i++) {
			recycle(active.keyAt(i), active.valueAt(i));
		}
		active.clear();
		removeAllViewsInLayout();
	}

	private void measureChild(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			child.setLayoutParams(lp);
		}
		// Only a positive pixel width is imposed; WRAP_CONTENT, MATCH_PARENT and 0 leave the width
		// unspecified, so each item takes its natural width.
		int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec = getChildMeasureSpec(measuredHeightSpec, getPaddingTop() + getPaddingBottom(), lp.height);
		child.measure(widthSpec, heightSpec);
	}

	/**
	 * Measures every item once to place them in the row.
	 */
	private void measureItems() {
		recycleAll();
		int count = getCount();
		itemLeft = new int[count + 1];
		int x = 0;
		for (int i = 0; i < count; i++) {
			View v = obtainView(i);
			measureChild(v);
			// Example: widths 100, 80 and 120 give itemLeft {0, 100, 180, 300}, a row 300 px wide.
			itemLeft[i] = x;
			x += v.getMeasuredWidth();
			// Each view goes straight back to the scrap, so with one view type a single view can
			// serve every item.
			recycle(i, v);
		}
		itemLeft[count] = x;
		dataChanged = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measuredHeightSpec = heightMeasureSpec;
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (dataChanged || heightMode != MeasureSpec.EXACTLY) {
			measureItems();
		}
		if (heightMode != MeasureSpec.EXACTLY) {
			int tallest = 0;
			int count = getCount();
			for (int i = 0; i < count; i++) {
				View v = obtainView(i);
				measureChild(v);
				tallest = Math.max(tallest, v.getMeasuredHeight());
				recycle(i, v);
			}
			int wanted = tallest + getPaddingTop() + getPaddingBottom();
			// Example: a tallest item of 90 with padding 8 and 8 wants 106; AT_MOST 100 gives 100,
			// and UNSPECIFIED gives 106.
			height = heightMode == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
		}
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? itemLeft[itemLeft.length - 1] + getPaddingLeft() + getPaddingRight()
				: MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (dataChanged) {
			measureItems();
		}
		if (selectedPosition >= getCount()) {
			selectedPosition = INVALID_POSITION;
		}
		scrollPos = Math.max(0, Math.min(scrollPos, getMaxScroll()));
		if (pendingScrollTo >= 0 && pendingScrollTo < getCount()) {
			scrollPos = Math.max(0, Math.min(itemLeft[pendingScrollTo], getMaxScroll()));
			pendingScrollTo = INVALID_POSITION;
			int inner = getWidth() - getPaddingLeft() - getPaddingRight();
			// The final scroll comes from selectedPosition: 0 when its right edge fits in the
			// first screenful, else its left edge clamped (item 0 when none is selected). Example:
			// inner 300, itemLeft {0, 100, 180, 300}, item 2 selected: the edge at 300 fits, so
			// scrollPos is 0.
			int l = itemLeft[selectedPosition >= 0 ? selectedPosition : 0];
			if (inner > 0 && selectedPosition >= 0 && itemLeft[selectedPosition + 1] <= inner) {
				scrollPos = 0;
			} else {
				scrollPos = Math.max(0, Math.min(l, getMaxScroll()));
			}
		}
		layoutChildren();
	}

	/**
	 * Keeps a child for every item that overlaps the visible part of the row, and places them.
	 */
	private void layoutChildren() {
		int count = getCount();
		int inner = getWidth() - getPaddingLeft() - getPaddingRight();
		int first = INVALID_POSITION, last = INVALID_POSITION;
		for (int i = 0; i < count; i++) {
			// Example: scrollPos 150, inner 300 and itemLeft {0, 100, 180, 300, 450}: item 0 ends
			// at 100 and is out, while items 1 to 3 overlap 150..450, so first is 1 and last is 3.
			if (itemLeft[i + 1] > scrollPos && itemLeft[i] < scrollPos + inner) {
				if (first < 0) {
					first = i;
				}
				last = i;
			}
		}
		// Children that scrolled out go to the scrap.
		for (int i = active.size() - 1; i >= 0; i--) {
			// The loop runs backwards so removeAt does not shift entries still to visit; with
			// nothing visible, first and last are -1 and every child goes.
			int pos = active.keyAt(i);
			if (pos < first || pos > last) {
				View v = active.valueAt(i);
				active.removeAt(i);
				removeViewInLayout(v);
				recycle(pos, v);
			}
		}
		if (first < 0) {
			return;
		}
		for (int pos = first; pos <= last; pos++) {
			View child = active.get(pos);
			if (child == null) {
				child = obtainView(pos);
				int index = 0;
				while (index < active.size() && active.keyAt(index) < pos) {
					index++;
				}
				addViewInLayout(child, index, child.getLayoutParams() != null ? child.getLayoutParams()
						: new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT), true);
				active.put(pos, child);
				// Reused views may carry an old item's state, so each new child is measured and
				// given its selected and checked state.
				measureChild(child);
				applyState(child, pos);
			}
			// Example: left padding 8, itemLeft 180 and scrollPos 150 place the child at x 38.
			int l = getPaddingLeft() + itemLeft[pos] - scrollPos;
			int t = getPaddingTop();
			child.layout(l, t, l + child.getMeasuredWidth(), t + child.getMeasuredHeight());
		}
	}

	private void reportScroll() {
		if (scrollListener != null && active.size() > 0) {
			scrollListener.onScroll(null, getFirstVisiblePosition(), active.size(), getCount());
		}
	}

	private void setScrollState(int state) {
		if (state != scrollState) {
			scrollState = state;
			if (scrollListener != null) {
				scrollListener.onScrollStateChanged(null, state);
			}
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// Each frame moves to the scroller's x and schedules the next; once the scroller
			// stops, a fling state turns idle.
			scrollTo(scroller.getCurrX());
			postInvalidateOnAnimation();
		} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
	}

	@Override
	protected float getLeftFadingEdgeStrength() {
		return drawEdgeShades && scrollPos > 0 ? 1f : 0f;
	}

	@Override
	protected float getRightFadingEdgeStrength() {
		return drawEdgeShades && scrollPos < getMaxScroll() ? 1f : 0f;
	}

	// ---- touch ----

	private void tapAt(float x, float y) {
		for (int i = 0; i < active.size(); i++) {
			View child = active.valueAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				int pos = active.keyAt(i);
				// The checked state or selection changes before the click listener runs, so the
				// listener sees the new state.
				if (multiSelection) {
					setPositionChecked(pos, !isPositionChecked(pos));
				} else {
					setSelection(pos);
				}
				playSoundEffect(android.view.SoundEffectConstants.CLICK);
				performItemClick(child, pos, adapter.getItemId(pos));
				return;
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// A down during a running fling counts as a drag at once, so the touch stops the row
			// instead of reaching a child; the detector also gets the down here.
			dragging = !scroller.isFinished();
			gestures.onTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag starts only past the touch slop and when the move is more horizontal than
			// vertical, leaving vertical moves to others.
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop
					&& Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
				dragging = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		if (dragging && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled()) {
			return false;
		}
		boolean handled = gestures.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE && getParent() != null
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// This check runs after the detector, so a fling found on this up has already set FLING
		// and is not reset to idle.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			dragging = false;
		}
		return handled || super.onTouchEvent(ev);
	}
}
