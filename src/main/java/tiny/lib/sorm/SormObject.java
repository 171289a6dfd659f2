package tiny.lib.sorm;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Object whose fields (see SormEntity / SormIgnore) are loaded from and stored into
 * preferences. afterLoad runs after a load or a copy into this object, beforeSave before a store
 * or a copy from it.
 */
public abstract class SormObject {

	protected void afterLoad() {
	}

	protected void beforeSave() {
	}

	public void load(PrefsReader reader) {
		try {
			for (Field f : Fields.of(getClass())) {
				reader.read(this, f);
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		// Runs only when every field was read; an exception skips it.
		afterLoad();
	}

	public void store(PrefsWriter writer) {
		// Runs before the fields are read, so it can bring them up to date first.
		beforeSave();
		try {
			for (Field f : Fields.of(getClass())) {
				writer.write(this, f);
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Copies the stored fields into target, which then gets its afterLoad.
	 */
	public void copyTo(SormObject target) {
		beforeSave();
		try {
			for (Field f : Fields.of(getClass())) {
				// Uses this object's fields, so target must be of this class or a subclass.
				// Objects are copied by reference, not cloned.
				f.set(target, f.get(this));
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		target.afterLoad();
	}

	/**
	 * A new object of this class (made with its no-argument constructor) holding a copy of the
	 * stored fields.
	 */
	public Object copy() {
		try {
			// Needs a no-argument constructor; any failure becomes a RuntimeException.
			Constructor<? extends SormObject> c = getClass().getDeclaredConstructor();
			c.setAccessible(true);
			SormObject copy = c.newInstance();
			copyTo(copy);
			return copy;
		} catch (Exception e) {
			throw new RuntimeException("Can't copy " + getClass().getName(), e);
		}
	}

}
