package tiny.lib.sorm;

import java.lang.reflect.Field;

/**
 * Record whose public fields are saved to and loaded from preferences.
 */
public abstract class Entity {

	public void save(PrefsWriter writer) {
		try {
			for (Field f : Fields.of(getClass())) {
				writer.write(this, f);
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public void load(PrefsReader reader) {
		try {
			for (Field f : Fields.of(getClass())) {
				reader.read(this, f);
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

}
