package tiny.lib.sorm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import unnamed.SormEntity;
import unnamed.SormIgnore;

/**
 * The fields an object stores: with SormEntity(autoFields = true) every instance field of its
 * class chain, otherwise the public ones; never static, final or SormIgnore fields.
 */
final class Fields {

	private Fields() {
	}

	static ArrayList<Field> of(Class cls) {
		SormEntity entity = (SormEntity) cls.getAnnotation(SormEntity.class);
		boolean all = entity != null && entity.autoFields();
		ArrayList<Field> fields = new ArrayList<Field>();
		for (Class c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			// Stops at the library's own base classes, so their fields are never stored.
			if (c.getName().startsWith("tiny.lib.sorm.")) {
				break;
			}
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				// Transient and synthetic fields are skipped as well.
				if (Modifier.isStatic(m) || Modifier.isFinal(m) || Modifier.isTransient(m) || f.isSynthetic()
						|| f.isAnnotationPresent(SormIgnore.class)) {
					continue;
				}
				if (!all && !Modifier.isPublic(m)) {
					continue;
				}
				// Lets non-public fields be read and set when autoFields takes them in.
				f.setAccessible(true);
				fields.add(f);
			}
		}
		return fields;
	}

}
