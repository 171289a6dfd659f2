package unnamed;

import com.oblatia.wallpapers.fx.color.appwidget.WidgetModel;

import java.util.Comparator;

/**
 * Stable order of widget models: grid width, grid height, then name.
 */
public final class ModelComparator implements Comparator<WidgetModel> {

    @Override
    public int compare(WidgetModel a, WidgetModel b) {
        // Ints are compared explicitly rather than subtracted. Order: smaller width first, then
        // smaller height, then name.
        if (a.gridWidth != b.gridWidth) {
            return a.gridWidth < b.gridWidth ? -1 : 1;
        }
        if (a.gridHeight != b.gridHeight) {
            return a.gridHeight < b.gridHeight ? -1 : 1;
        }
        return a.name.compareTo(b.name);
    }
}
