/*
 * Loads fields into an object from SharedPreferences one field at a time, choosing the getter by
 * the field's declared type; SormObject.load calls read once for each stored field.
 */
package tiny.lib.sorm;

import android.content.SharedPreferences;

import java.lang.reflect.Field;

/**
 * Reads stored fields from preferences; the key of a field is prefix + its name. A field with
 * no stored value keeps its value.
 */
public class PrefsReader {

	private final SharedPreferences prefs;
	private final String prefix;

	public PrefsReader(SharedPreferences prefs, String prefix) {
		this.prefs = prefs;
		this.prefix = prefix == null ? "" : prefix;
	}

	void read(Object target, Field f) throws IllegalAccessException {
		String key = prefix + f.getName();
		// A missing key returns before any getter runs, so the default arguments below never reach
		// the field.
		if (!prefs.contains(key)) {
			return;
		}
		Class t = f.getType();
		if (t == int.class || t == Integer.class) {
			f.set(target, prefs.getInt(key, 0));
		} else if (t == long.class || t == Long.class) {
			f.set(target, prefs.getLong(key, 0L));
		} else if (t == float.class || t == Float.class) {
			f.set(target, prefs.getFloat(key, 0f));
		} else if (t == boolean.class || t == Boolean.class) {
			f.set(target, prefs.getBoolean(key, false));
		} else if (t == double.class || t == Double.class) {
			// Doubles are kept as strings, as PrefsWriter saves them; stored text that is not a
			// number throws NumberFormatException.
			f.set(target, Double.valueOf(prefs.getString(key, "0")));
		} else if (t == short.class || t == Short.class) {
			f.set(target, (short) prefs.getInt(key, 0));
		} else if (t == byte.class || t == Byte.class) {
			f.set(target, (byte) prefs.getInt(key, 0));
		} else if (t == String.class) {
			f.set(target, prefs.getString(key, null));
		} else if (t.isEnum()) {
			String name = prefs.getString(key, null);
			// Enum.valueOf throws when the stored name is not a constant of the field's enum type.
			f.set(target, name == null ? null : Enum.valueOf(t, name));
		}
	}

}
