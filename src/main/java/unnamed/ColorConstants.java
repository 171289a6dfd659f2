package unnamed;

import com.oblatia.wallpapers.fx.color.free.R;

import tiny.lib.misc.App;

/**
 * Colour swatches of the widget text colour pickers.
 */
public final class ColorConstants {

    /**
     * Loaded once at class initialisation, so App resources must be available by then.
     */
    public static final int[] SWATCHES = App.getResources().getIntArray(R.array.widget_color_swatches);

    private ColorConstants() {
    }
}
