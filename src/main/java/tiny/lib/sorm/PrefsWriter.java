/*
 * Saves one field at a time into a SharedPreferences.Editor, choosing the put method by the
 * value's runtime class; nothing reaches storage until commit.
 */
package tiny.lib.sorm;

import android.content.SharedPreferences;

import java.lang.reflect.Field;

/**
 * Writes stored fields into a preferences editor; the key of a field is prefix + its name. A
 * null value removes the key.
 */
public class PrefsWriter {

	private final SharedPreferences.Editor editor;
	private final String prefix;

	public PrefsWriter(SharedPreferences.Editor editor, String prefix) {
		this.editor = editor;
		this.prefix = prefix == null ? "" : prefix;
	}

	void write(Object source, Field f) throws IllegalAccessException {
		String key = prefix + f.getName();
		Object v = f.get(source);
		if (v == null) {
			editor.remove(key);
		} else if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
			editor.putInt(key, ((Number) v).intValue());
		} else if (v instanceof Long) {
			editor.putLong(key, (Long) v);
		} else if (v instanceof Float) {
			editor.putFloat(key, (Float) v);
		} else if (v instanceof Boolean) {
			editor.putBoolean(key, (Boolean) v);
		} else if (v instanceof Double) {
			// Preferences have no double type, so the value is saved as its toString text.
			editor.putString(key, v.toString());
		} else if (v instanceof String) {
			editor.putString(key, (String) v);
		} else if (v instanceof Enum) {
			editor.putString(key, ((Enum) v).name());
		}
	}

	/**
	 * Returns the editor's commit result, which is false when the write to storage failed.
	 */
	public boolean commit() {
		return editor.commit();
	}

}
