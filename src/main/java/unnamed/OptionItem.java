package unnamed;

import android.app.WallpaperManager;
import android.graphics.drawable.Drawable;

import com.oblatia.wallpapers.base.RendererConfigBase;

/**
 * One row of the "My images" options: where else an image can come from.
 */
public final class OptionItem {

	public static final String GALLERY = "gallery";
	public static final String CURRENT_WALLPAPER = "currentwp";

	public final String key;
	public final int titleRes;
	public final int iconRes;
	private final int subtitleRes;

	public OptionItem(String key, int titleRes, int subtitleRes, int iconRes) {
		this.key = key;
		this.titleRes = titleRes;
		this.subtitleRes = subtitleRes;
		this.iconRes = iconRes;
	}

	public final CharSequence getSubtitle() {
		// 0 means no subtitle; the row then shows the title only.
		return subtitleRes != 0 ? App.getString(subtitleRes) : null;
	}

	/**
	 * The current wallpaper for its row; null for the others (they show their icon).
	 */
	public final Drawable getDrawable() {
		if (CURRENT_WALLPAPER.equals(key)) {
			// Reading the wallpaper can fail at runtime. Any failure is logged and the row falls
			// back to its icon.
			try {
				return WallpaperManager.getInstance(App.getContext()).getFastDrawable();
			} catch (Throwable e) {
				Logger.error("Can't read the current wallpaper", e);
			}
		}
		return null;
	}

	public final boolean isAvailable() {
		if (CURRENT_WALLPAPER.equals(key)) {
			// The "current wallpaper" row can be hidden when that source is unavailable; all other
			// rows always are available.
			return RendererConfigBase.canTakeCurrentWallpaper();
		}
		return true;
	}
}
