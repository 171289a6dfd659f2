/*
 * Scroller that remembers whether the current motion came from fling, clearing that flag once the
 * scroll ends, either in computeScrollOffset or when isFlinging sees it finished.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.widget.Scroller;

public final class FlingScroller extends Scroller {
	private boolean flinging;
	
	public FlingScroller(Context context) {
		super(context);
	}
	
	@Override
	public final float getCurrVelocity() {
		// Below API level 14 the velocity is reported as 0.
		return Build.VERSION.SDK_INT >= 14 ? super.getCurrVelocity() : 0;
	}
	
	@Override
	public final void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
		flinging = true;
		super.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
	}
	
	@Override
	public final boolean computeScrollOffset() {
		boolean res = super.computeScrollOffset();
		if (!res) {
			flinging = false;
		}
		return res;
	}
	
	public final boolean isFlinging() {
		if (flinging) {
			if (isFinished()) {
				flinging = false;
			}
		}
		return flinging;
	}
}
