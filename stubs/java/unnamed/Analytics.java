// Stand-in for the analytics service (outside, not in the tree): it logs each event and sends nothing.
package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * Analytics sink: events and screen views go to the app log.
 */
public final class Analytics {

	public void trackEvent(Context context, String event) {
		Logger.info("Analytics", "event %s (%s)", event, context.getClass().getSimpleName());
	}

	public void trackEvent(Context context, String event, String label) {
		Logger.info("Analytics", "event %s: %s (%s)", event, label, context.getClass().getSimpleName());
	}

	public void trackActivity(Activity activity) {
		Logger.info("Analytics", "screen %s", activity.getClass().getSimpleName());
	}

}
