package unnamed;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Small view animations.
 */
public final class Animations {
	private Animations() {
	}

	/**
	 * Fades a view in over the given time.
	 */
	public static Animation appear(long durationMs) {
		// Goes from transparent to opaque; the caller starts it on a view.
		AlphaAnimation a = new AlphaAnimation(0f, 1f);
		a.setDuration(durationMs);
		return a;
	}
}
