package unnamed;

import android.graphics.Typeface;

import java.util.HashMap;

import tiny.lib.misc.App;

/**
 * Typefaces by asset file name (*.ttf, *.otf) or family alias, created once.
 */
public final class FontCache {
	public static final FontCache INSTANCE = new FontCache();
	public static final FontCache instance = INSTANCE;

	private final HashMap<String, Typeface> cache = new HashMap<String, Typeface>();

	private FontCache() {
	}

	/**
	 * A font shipped in the assets, or a family alias.
	 */
	public synchronized Typeface get(String name) {
		// No name gives the default, which is not cached.
		if (name == null || name.length() == 0) {
			return Typeface.DEFAULT;
		}
		Typeface tf = cache.get(name);
		if (tf == null) {
			// The suffix test ignores case, but the asset is opened and cached under the name as
			// given, so "A.TTF" and "a.ttf" are separate entries.
			String lower = name.toLowerCase();
			if (lower.endsWith(".ttf") || lower.endsWith(".otf")) {
				try {
					tf = Typeface.createFromAsset(App.getContext().getAssets(), name);
				} catch (Exception e) {
					Logger.error("font " + name + " not found", e);
					// A missing asset is cached as the default, so it is neither retried nor
					// logged again.
					tf = Typeface.DEFAULT;
				}
			} else {
				tf = getTypeface(name);
			}
			cache.put(name, tf);
		}
		return tf;
	}

	/**
	 * A family alias: "sans-light" is sans-serif-light, "sans-thin" sans-serif-thin,
	 * "sans-condensed" sans-serif-condensed; other names are family names.
	 */
	public Typeface getTypeface(String alias) {
		String family = alias;
		if ("sans-light".equals(alias)) {
			family = "sans-serif-light";
		} else if ("sans-thin".equals(alias)) {
			family = "sans-serif-thin";
		} else if ("sans-condensed".equals(alias)) {
			family = "sans-serif-condensed";
		}
		// Not cached here; only get() caches.
		return Typeface.create(family, Typeface.NORMAL);
	}
}
