/*
 * Edge effect that tracks whether it is showing an absorb started by onAbsorb; pulls, releases and
 * finish clear the flag, and isAbsorbing also clears it once the effect has finished.
 */
package unnamed;

import android.content.Context;
import android.widget.EdgeEffect;

final class TrackingEdgeEffect extends EdgeEffect {
	private boolean absorbing;
	
	public TrackingEdgeEffect(Context context) {
		super(context);
	}

	@Override
	public final void onAbsorb(int velocity) {
		absorbing = true;
		super.onAbsorb(velocity);
	}
	
	@Override
	public final void finish() {
		absorbing = false;
		super.finish();
	}

	@Override
	public final void onPull(float deltaDistance) {
		absorbing = false;
		super.onPull(deltaDistance);
	}

	@Override
	public final void onRelease() {
		absorbing = false;
		super.onRelease();
	}
	
	public final boolean isAbsorbing() {
		if (absorbing) {
			if (isFinished()) {
				absorbing = false;
			}
		}
		return absorbing;
	}
}
