package unnamed;

import android.content.SharedPreferences;

import com.oblatia.wallpapers.fx.color.app.FxColorAppHost;

import java.util.ArrayList;

/**
 * Sources (uris) of the images used lately, newest first, each once, at most MAX_ITEMS; kept in
 * the app settings under one key.
 */
public final class RecentStore {

	public static final int MAX_ITEMS = 30;
	private static final String KEY = "recent_image_sources";

	private final ArrayList<String> items = new ArrayList<String>();

	RecentStore() {
		load();
	}

	private static SharedPreferences prefs() {
		return FxColorAppHost.getInstance().getPreferences();
	}

	public final synchronized void load() {
		items.clear();
		String stored = prefs().getString(KEY, null);
		if (stored != null) {
			// Entries are separated by '\n', so a source must not contain one; empty lines and
			// repeats are dropped.
			for (String s : stored.split("\n")) {
				if (s.length() > 0 && !items.contains(s)) {
					items.add(s);
				}
			}
		}
	}

	/**
	 * Puts the source first; an older entry of it is dropped.
	 */
	public final synchronized void add(String source) {
		if (source == null || source.length() == 0) {
			return;
		}
		// Removing before inserting keeps each source once; the trim drops the oldest, e.g. 31
		// entries lose the last.
		items.remove(source);
		items.add(0, source);
		while (items.size() > MAX_ITEMS) {
			items.remove(items.size() - 1);
		}
	}

	public final void setSource(String source) {
		add(source);
	}

	public final synchronized void remove(String source) {
		items.remove(source);
	}

	public final synchronized ArrayList<String> getItems() {
		// A copy, so callers can iterate it without holding the lock.
		return new ArrayList<String>(items);
	}

	/**
	 * Changes stay in memory until this runs; commit() writes synchronously.
	 */
	public final synchronized void save() {
		StringBuilder sb = new StringBuilder();
		for (String s : items) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(s);
		}
		prefs().edit().putString(KEY, sb.toString()).commit();
	}

	/**
	 * Same as save(): a synchronous commit.
	 */
	public final void apply() {
		save();
	}
}
