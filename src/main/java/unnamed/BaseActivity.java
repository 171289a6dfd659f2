/*
 * Screen base on ExActivity with shortcuts for reading launch intent extras, reaching the support
 * fragment manager and sending analytics events through the app instance.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.oblatia.wallpapers.base.App;

import tiny.lib.misc.app.ExActivity;

/**
 * Fragment-hosting screen base: ExActivity's layout and view binding, plus intent-argument and
 * analytics helpers.
 */
public class BaseActivity extends ExActivity {

	public int getIntArg(String name) {
		// An absent extra reads as 0, while the string and bundle getters return null.
		return getIntent().getIntExtra(name, 0);
	}

	public String getStringArg(String name) {
		return getIntent().getStringExtra(name);
	}

	public Bundle getBundleArg(String name) {
		return getIntent().getBundleExtra(name);
	}

	public FragmentManager getFragments() {
		return getSupportFragmentManager();
	}

	public void trackEvent(String event) {
		App.getInstance().trackEvent(this, event);
	}

}
