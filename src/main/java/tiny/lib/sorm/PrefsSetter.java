/*
 * Gives PrefsWriter a second public name; it adds no behaviour.
 */
package tiny.lib.sorm;

import android.content.SharedPreferences;

/**
 * PrefsWriter under another name.
 */
public class PrefsSetter extends PrefsWriter {

	public PrefsSetter(SharedPreferences.Editor editor, String prefix) {
		super(editor, prefix);
	}

}
