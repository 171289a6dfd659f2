/*
 * Single settings instance, created eagerly on class load from the application context and reached
 * through getInstance; it reports null as its preferences name.
 */
package unnamed;

import android.content.Context;

import tiny.lib.misc.App;
import tiny.lib.misc.utils.SettingsBase;

public final class SharedContextHelper extends SettingsBase {
	private static final SharedContextHelper instance = new SharedContextHelper(App.getContext());
	
	public static SharedContextHelper getInstance() {
		return instance;
	}
	
	private SharedContextHelper(Context context) {
		super(context);
	}

	@Override
	public final String getPreferencesName() {
		return null;
	}
}
