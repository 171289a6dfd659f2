/*
 * Resolves names such as "android.R.id.text1" to integer resource ids by reflecting on the
 * platform R classes. getResourceId checks its cache of results first. On a miss, findField picks
 * the prefix, loads the nested class such as android.R$id once per class table, and returns the
 * static field to read. Failures return null or 0 unless throwOnError is set. A malformed name or
 * a missing class throws regardless.
 */
package tiny.lib.misc.utils;

import java.lang.reflect.Field;
import java.util.HashMap;

public final class ResourceIds {
	private static boolean throwOnError = false;
	private static final HashMap internalClasses = new HashMap();
	private static final HashMap androidClasses = new HashMap();
	private static final HashMap resolvedValues = new HashMap();

	private static Class loadClass(String prefix, String name) {
		String fqClassName = prefix + name;
		try {
			return Class.forName(fqClassName);
		} catch (Exception e) {
			throw new RuntimeException("Can't find class '" + fqClassName + "'");
		}
	}

	private static Field findField(String fqResName) {
		HashMap classes;
		String prefix;
		String rclassPrefix;
		// The internal prefix is tested first; each prefix keeps its own class table because both
		// use the same short class names, such as "id".
		if (fqResName.startsWith("com.android.internal.R.")) {
			classes = internalClasses;
			prefix = "com.android.internal.R.";
			rclassPrefix = "com.android.internal.R$";
		} else if (fqResName.startsWith("android.R.")) {
			classes = androidClasses;
			prefix = "android.R.";
			rclassPrefix = "android.R$";
		} else {
			if (throwOnError) {
				throw new RuntimeException("Unknown prefix of resource '"
						+ fqResName + "'");
			}
			return null;
		}
		String tmpName = fqResName.substring(prefix.length());
		int dotpos = tmpName.indexOf('.');
		// A name with no class part, such as "android.R.text1", has no dot after the prefix and is
		// rejected.
		if (dotpos <= 0) {
			throw new RuntimeException("Not a valid fq resource name "
					+ fqResName);
		}

		String className = tmpName.substring(0, dotpos);
		Class rclass = (Class) classes.get(className);
		if (rclass == null) {
			rclass = loadClass(rclassPrefix, className);
			classes.put(className, rclass);
		}
		String fieldName = tmpName.substring(dotpos + 1);
		Field res = null;
		try {
			res = rclass.getDeclaredField(fieldName);
			// setAccessible allows non-public fields to be read as well.
			res.setAccessible(true);
		} catch (Exception e) {
			if (throwOnError) {
				throw new RuntimeException("Can't find resource " + fqResName,
						e);
			}
			return null;
		}
		return res;
	}

	// Resolves a name such as "android.R.id.text1" to its id through reflection
	public static int getResourceId(String fqResName) {
		if (fqResName == null) {
			throw new NullPointerException("fqResName is null");
		}
		// Only successful lookups are cached, so a name that is not found is searched for again on
		// every call.
		Integer rid = (Integer) resolvedValues.get(fqResName);
		if (rid != null) {
			return rid.intValue();
		}
		Field res = findField(fqResName);
		if (res == null) {
			if (throwOnError) {
				throw new RuntimeException("Can't find field for "
						+ fqResName);
			}
			return 0;
		}
		try {
			// A static field is read with a null receiver.
			int resid = res.getInt(null);
			resolvedValues.put(fqResName, Integer.valueOf(resid));
			return resid;
		} catch (Exception e) {
			throw new RuntimeException("Can't get resource value " + fqResName,
					e);
		}
	}
}
