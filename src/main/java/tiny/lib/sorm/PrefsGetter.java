/*
 * Gives PrefsReader a second public name; it adds no behaviour.
 */
package tiny.lib.sorm;

import android.content.SharedPreferences;

/**
 * PrefsReader under another name.
 */
public class PrefsGetter extends PrefsReader {

	public PrefsGetter(SharedPreferences prefs, String prefix) {
		super(prefs, prefix);
	}

}
