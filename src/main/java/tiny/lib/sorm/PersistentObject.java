package tiny.lib.sorm;

import android.content.Intent;
import android.os.Bundle;

import java.lang.reflect.Field;

/**
 * Object whose public fields can travel in an intent.
 */
public abstract class PersistentObject {

	/**
	 * Puts the public fields into a Bundle stored in the intent's extras under key.
	 */
	public void saveToIntent(Intent intent, String key) {
		Bundle b = new Bundle();
		try {
			for (Field f : Fields.of(getClass())) {
				Object v = f.get(this);
				String name = f.getName();
				// Only these types go in; null values and fields of other types are left out.
				if (v instanceof Integer) {
					b.putInt(name, (Integer) v);
				} else if (v instanceof Long) {
					b.putLong(name, (Long) v);
				} else if (v instanceof Float) {
					b.putFloat(name, (Float) v);
				} else if (v instanceof Double) {
					b.putDouble(name, (Double) v);
				} else if (v instanceof Boolean) {
					b.putBoolean(name, (Boolean) v);
				} else if (v instanceof String) {
					b.putString(name, (String) v);
				} else if (v instanceof Enum) {
					// An enum is stored by its name.
					b.putString(name, ((Enum) v).name());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		// The whole bundle goes under the one extra key.
		intent.putExtra(key, b);
	}

}
