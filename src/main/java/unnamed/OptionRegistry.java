/*
 * Builds the fixed list of image-source rows, gallery then current wallpaper, once, and exposes it
 * read-only through Holder.instance.
 */
package unnamed;

import com.oblatia.wallpapers.fx.color.free.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The options of the "My images" page, in the order shown.
 */
public final class OptionRegistry {

	/**
	 * The JVM initializes this nested class only on first access to instance, so the registry is
	 * built lazily and exactly once, without explicit locking.
	 */
	public static final class Holder {
		public static final OptionRegistry instance = new OptionRegistry();
	}

	public final List<OptionItem> items;

	private OptionRegistry() {
		ArrayList<OptionItem> list = new ArrayList<OptionItem>();
		list.add(new OptionItem(OptionItem.GALLERY, R.string.option_gallery, R.string.option_gallery_summary,
				R.drawable.ic_menu_gallery));
		list.add(new OptionItem(OptionItem.CURRENT_WALLPAPER, R.string.option_current_wallpaper,
				R.string.option_current_wallpaper_summary, R.drawable.ic_menu_current_wallpaper));
		// The list is wrapped as unmodifiable so callers cannot reorder or extend the shared list.
		items = Collections.unmodifiableList(list);
	}
}
