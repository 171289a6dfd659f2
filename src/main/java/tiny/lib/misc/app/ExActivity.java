/*
 * Each resume makes this activity the one ProgressHelper uses, and onDestroy detaches it only if
 * it still holds that place. The intent accessors return the platform defaults when an extra is
 * missing: 0, 0f, false or null.
 */
package tiny.lib.misc.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Activity base: sets the annotated layout and binds the annotated views in onCreate, and keeps
 * ProgressHelper pointed at the activity in front.
 */
public class ExActivity extends FragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProgressHelper.setActivity(this);
		// Fields are bound only when the class names a layout; a subclass that sets its content
		// itself must call ViewInjector.inject afterwards.
		if (ViewInjector.setContentView(this)) {
			ViewInjector.inject(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Another activity may have taken ProgressHelper's place while this one was in the
		// background; resuming takes it back.
		ProgressHelper.setActivity(this);
	}

	private boolean activityDestroyed;

	/**
	 * True once onDestroy ran.
	 */
	public boolean isActivityDestroyed() {
		return activityDestroyed;
	}

	@Override
	protected void onDestroy() {
		// Set before super.onDestroy, so code that runs during destruction already sees true.
		activityDestroyed = true;
		// The identity check keeps a newer activity attached when an older one is destroyed later.
		if (ProgressHelper.activity == this) {
			ProgressHelper.setActivity(null);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}

	public String getIntentDataString() {
		return getIntent().getDataString();
	}

	public int getIntArgument(String name) {
		// A missing extra and an extra stored as 0 give the same result.
		return getIntent().getIntExtra(name, 0);
	}

	public String getStringArgument(String name) {
		return getIntent().getStringExtra(name);
	}

	public float getFloatArgument(String name) {
		return getIntent().getFloatExtra(name, 0f);
	}

	public boolean getBooleanArgument(String name) {
		return getIntent().getBooleanExtra(name, false);
	}

	public boolean getBooleanExtra(String name) {
		return getIntent().getBooleanExtra(name, false);
	}

	public int getIntExtra(String name) {
		return getIntent().getIntExtra(name, 0);
	}

	public String getIntentAction() {
		return getIntent().getAction();
	}

}
