package com.pelmetix.lib.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import java.util.HashMap;

/**
 * Reads custom XML attributes of a preference or view by their local name, in whatever namespace
 * they were written (so "defaultValue" or "entries" also find the android: ones). References such
 * as "@string/x" or "@array/y" are resolved through the resources of the given context.
 */
public final class AttributeReader {

	private final Context context;
	private final AttributeSet attrs;
	private final HashMap<String, Integer> indexes = new HashMap<String, Integer>();

	private AttributeReader(Context context, AttributeSet attrs) {
		this.context = context;
		this.attrs = attrs;
		if (attrs != null) {
			for (int i = 0, count = attrs.getAttributeCount(); i < count; i++) {
				// Matching is by local name only, for example "android:entries" is stored as
				// "entries".
				String name = localName(attrs.getAttributeName(i));
				// The first occurrence of a name wins.
				if (name != null && !indexes.containsKey(name)) {
					indexes.put(name, i);
				}
			}
		}
	}

	private static String localName(String name) {
		if (name == null) {
			return null;
		}
		int colon = name.lastIndexOf(':');
		// Only the text after the last colon is kept, for example "a:b:c" gives "c".
		return colon >= 0 ? name.substring(colon + 1) : name;
	}

	public static AttributeReader from(Context context, AttributeSet attrs) {
		return new AttributeReader(context, attrs);
	}

	private int indexOf(String name) {
		Integer index = indexes.get(name);
		return index == null ? -1 : index.intValue();
	}

	private Resources resources() {
		return context.getResources();
	}

	/**
	 * The resource the attribute refers to when it can be read through the context's resources;
	 * 0 for a literal, an absent attribute or no context.
	 */
	private int readableReference(String name) {
		// With a null context, references are not resolved, and the attribute's raw text is used
		// instead.
		return context == null ? 0 : getResourceId(name);
	}

	/**
	 * Raw text of the attribute, with a reference resolved to the text of its resource.
	 */
	public final String getString(String name) {
		int res = readableReference(name);
		if (res != 0) {
			// Non-string resources (integers, booleans, floats) come back as their text form.
			CharSequence text = resources().getText(res, null);
			return text == null ? null : text.toString();
		}
		int index = indexOf(name);
		// Not a reference: the literal text, or null when the attribute is absent.
		return index < 0 ? null : attrs.getAttributeValue(index);
	}

	public final int getInt(String name, int defaultValue) {
		int res = readableReference(name);
		if (res != 0) {
			try {
				return resources().getInteger(res);
			} catch (Resources.NotFoundException e) {
				// not an integer resource: its text is parsed
			}
		}
		// An integer resource is tried first; otherwise the text (resolved or literal) is parsed.
		return parseInt(getString(name), defaultValue);
	}

	public final boolean getBoolean(String name) {
		return getBoolean(name, false);
	}

	public final boolean getBoolean(String name, boolean defaultValue) {
		int res = readableReference(name);
		if (res != 0) {
			try {
				return resources().getBoolean(res);
			} catch (Resources.NotFoundException e) {
				// not a boolean resource: its text is parsed
			}
		}
		return parseBoolean(getString(name), defaultValue);
	}

	/**
	 * An absent attribute reads as 1, the neutral display multiplier.
	 */
	public final float getFloat(String name) {
		return getFloat(name, 1f);
	}

	public final float getFloat(String name, float defaultValue) {
		return parseFloat(getString(name), defaultValue);
	}

	public final int getResourceId(String name) {
		int index = indexOf(name);
		// getAttributeResourceValue gives 0 for a literal value, so literals never count as
		// references.
		return index < 0 ? 0 : attrs.getAttributeResourceValue(index, 0);
	}

	public final String[] getStringArray(String name) {
		int res = readableReference(name);
		if (res == 0) {
			return null;
		}
		try {
			// When the array cannot be read as strings, its items are read as text instead; null
			// items stay null.
			return resources().getStringArray(res);
		} catch (Resources.NotFoundException e) {
			CharSequence[] texts = resources().getTextArray(res);
			String[] result = new String[texts.length];
			for (int i = 0; i < texts.length; i++) {
				result[i] = texts[i] == null ? null : texts[i].toString();
			}
			return result;
		}
	}

	/**
	 * Integer or colour array behind a reference; null when the attribute is absent.
	 */
	public final int[] intArray(String name) {
		int res = readableReference(name);
		// Null for an absent or literal attribute, and for a null context.
		if (res == 0) {
			return null;
		}
		TypedArray array = resources().obtainTypedArray(res);
		try {
			int[] result = new int[array.length()];
			for (int i = 0; i < result.length; i++) {
				// Items with no value read as 0.
				result[i] = array.getInt(i, 0);
			}
			return result;
		} finally {
			array.recycle();
		}
	}

	// Namespace-qualified static forms. The namespace is not needed: names are matched locally.

	public static boolean getBoolean(Context context, AttributeSet attrs, String namespace, String name, boolean defaultValue) {
		return from(context, attrs).getBoolean(name, defaultValue);
	}

	public static int getInt(Context context, AttributeSet attrs, String namespace, String name, int defaultValue) {
		return from(context, attrs).getInt(name, defaultValue);
	}

	public static String getString(Context context, AttributeSet attrs, String namespace, String name) {
		return from(context, attrs).getString(name);
	}

	public static float getFloat(AttributeSet attrs, String namespace, String name, float defaultValue) {
		// A null context leaves references unresolved, so only literal floats parse.
		return from(null, attrs).getFloat(name, defaultValue);
	}

	private static int parseInt(String text, int defaultValue) {
		if (text == null) {
			return defaultValue;
		}
		text = text.trim();
		try {
			// Integer.decode takes decimal, "0x1F" or "#1F" (31), and a leading 0 means octal, so
			// "010" gives 8. A value outside int range, such as "#FFFFFFFF", fails here and in the
			// float parse, so it yields the default.
			return Integer.decode(text);
		} catch (NumberFormatException e) {
			try {
				// Fractions truncate toward zero: "2.7" gives 2 and "-2.7" gives -2. "1e20"
				// saturates to Integer.MAX_VALUE.
				return (int) Float.parseFloat(text);
			} catch (NumberFormatException ignored) {
				return defaultValue;
			}
		}
	}

	private static float parseFloat(String text, float defaultValue) {
		if (text == null) {
			return defaultValue;
		}
		try {
			return Float.parseFloat(text.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	private static boolean parseBoolean(String text, boolean defaultValue) {
		if (text == null) {
			return defaultValue;
		}
		text = text.trim();
		if ("true".equalsIgnoreCase(text)) {
			return true;
		}
		if ("false".equalsIgnoreCase(text)) {
			return false;
		}
		// A boolean stored as a number: non-zero is true.
		try {
			// "1" gives true and "0x0" gives false; text like "yes" gives the default.
			return Integer.decode(text) != 0;
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

}
