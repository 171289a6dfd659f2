/*
 * Batches preference writes keyed by string resource ids, resolving each key through the owning
 * SettingsBase, then saves them in one commitChanges call.
 */
package tiny.lib.misc.utils;

import android.content.SharedPreferences;
import android.os.Build;

public final class PreferencesEditor {
	final SettingsBase owner;
	private SharedPreferences.Editor editor;

	PreferencesEditor(SettingsBase owner, SharedPreferences.Editor editor) {
		this.owner = owner;
		this.editor = editor;
	}

	public final PreferencesEditor putInt(int keyId, int value) {
		editor.putInt(owner.getString(keyId), value);
		return this;
	}

	public final void commitChanges() {
        // apply, available from API level 9, writes to disk in the background; earlier versions
        // fall back to the blocking commit.
        if (Build.VERSION.SDK_INT >= 9)
            editor.apply();
        else
		    editor.commit();
	}
}
