/*
 * Keeps one tracker per list in a weak map, so a list that is gone no longer holds its tracker.
 * Each onScroll compares the first visible child with the previous call to get a speed, and an
 * idle state resets it to zero; every change of value reaches the listener.
 */
package unnamed;

import android.os.SystemClock;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.WeakHashMap;

/**
 * Measures how fast a list scrolls (pixels per second) and tells its listener when it changes.
 */
public final class ScrollSpeedTracker implements AbsListView.OnScrollListener {

	public interface Listener {
		void onScrollSpeedChanged(ScrollSpeedTracker tracker);
	}

	private static final WeakHashMap<ListView, ScrollSpeedTracker> trackers = new WeakHashMap<ListView, ScrollSpeedTracker>();

	/** Speed from which scrolling counts as fast. */
	public int fastThreshold = 2000;
	/** Speed from which work for the list is delayed. */
	public int delayThreshold = 1000;
	public Listener listener;

	private float speed;
	private int lastFirst = -1;
	private int lastTop;
	private int lastRowHeight;
	private long lastTime;

	private ScrollSpeedTracker() {
	}

	/**
	 * A second call for the same list returns the same tracker and sets it as the list's scroll
	 * listener again, replacing any other listener.
	 */
	public static ScrollSpeedTracker install(ListView list) {
		ScrollSpeedTracker t = trackers.get(list);
		if (t == null) {
			t = new ScrollSpeedTracker();
			trackers.put(list, t);
		}
		list.setOnScrollListener(t);
		return t;
	}

	public static ScrollSpeedTracker get(ListView list) {
		return trackers.get(list);
	}

	public float getSpeed() {
		return speed;
	}

	private void setSpeed(float s) {
		if (s != speed) {
			speed = s;
			if (listener != null) {
				listener.onScrollSpeedChanged(this);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			// -1 means there is no previous sample, so the next onScroll only records a starting
			// point.
			lastFirst = -1;
			setSpeed(0);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		View first = view.getChildCount() > 0 ? view.getChildAt(0) : null;
		if (first == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		int top = first.getTop();
		int rowHeight = first.getHeight();
		// now > lastTime keeps the division below from dividing by zero when two calls fall in one
		// millisecond.
		if (lastFirst >= 0 && now > lastTime) {
			int rows = firstVisibleItem - lastFirst;
			// Distance is the rows passed times a row height, plus the shift of the first child's
			// top. From item 3 at top -10 to item 5 at top -30, with 100 px rows: 2*100 + 20 = 220
			// px, and over 110 ms that is 2000 px/s. Scrolling back gives a negative speed.
			float dy = rows * (float) (rows > 0 ? lastRowHeight : rowHeight) + (lastTop - top);
			setSpeed(dy * 1000f / (now - lastTime));
		}
		lastFirst = firstVisibleItem;
		lastTop = top;
		lastRowHeight = rowHeight;
		lastTime = now;
	}
}
