package tiny.lib.misc;

import android.app.Application;
import android.content.Context;

import tiny.lib.misc.app.ActivityTracker;

/**
 * Application base: hands the context to the App facade before anything else runs (static
 * initialisers read it) and feeds ActivityTracker from the activity lifecycle.
 */
public class ExApplication extends Application {

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Set here, before onCreate, so code that runs earlier already finds the context.
		App.setContext(this);
	}

	@Override
	public void onCreate() {
		// Set again, to the same object, before super.onCreate.
		App.setContext(this);
		super.onCreate();
		registerActivityLifecycleCallbacks(new ActivityTracker());
	}

}
