package tiny.lib.misc.app;

import android.app.ListActivity;
import android.os.Bundle;

import tiny.lib.misc.utils.ResourceUtils;

/**
 * List screen base: sets the annotated layout (it holds android:id/list).
 */
public class ExListActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no annotated layout nothing is set here, and ListActivity supplies its own list
		// layout.
		ViewInjector.setContentView(this);
		ViewInjector.inject(this);
	}

	/**
	 * The string resource of that name; null when there is none.
	 */
	public String getStringByName(String name) {
		// Missing names give null.
		return ResourceUtils.getStringResource(this, name, null);
	}

}
