package unnamed;

import android.content.res.Resources;

import com.oblatia.wallpapers.fx.color.appwidget.WidgetModel;

import tiny.lib.misc.App;

/**
 * Condition icon of a weather code in an icon pack. Pack 0 is the base set chosen by
 * WidgetModel.iconResFor; pack n uses the drawable of the same name with the suffix "_n" when
 * there is one.
 */
public final class WeatherIcons {
	private WeatherIcons() {
	}

	public static int iconFor(int condition, int iconPack) {
		int base = WidgetModel.iconResFor(condition);
		// Pack 0 and negative packs use the base icon.
		if (iconPack <= 0) {
			return base;
		}
		Resources res = App.getResources();
		// Same-package lookup: a base named "clear" with pack 2 looks for drawable "clear_2".
		// getIdentifier returns 0 when there is none.
		int variant = res.getIdentifier(res.getResourceEntryName(base) + "_" + iconPack, "drawable",
				res.getResourcePackageName(base));
		return variant != 0 ? variant : base;
	}
}
