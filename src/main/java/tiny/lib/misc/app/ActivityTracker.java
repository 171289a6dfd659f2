/*
 * The static reference is replaced on every resume and cleared only when the activity it points to
 * is destroyed, so getCurrent may return a paused or stopped activity, or null once that activity
 * is destroyed or garbage-collected.
 */
package tiny.lib.misc.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Remembers the last resumed activity (weakly); registered by ExApplication.
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

	/**
	 * Starts as an empty reference, so both getters return null before any resume instead of
	 * throwing.
	 */
	private static WeakReference<Activity> current = new WeakReference<Activity>(null);

	public static Activity getCurrent() {
		return current.get();
	}

	public static Activity getCurrentActivity() {
		return current.get();
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		current = new WeakReference<Activity>(activity);
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Compares by identity: after A and then B resume, destroying A leaves B as current.
		if (current.get() == activity) {
			current = new WeakReference<Activity>(null);
		}
	}

}
