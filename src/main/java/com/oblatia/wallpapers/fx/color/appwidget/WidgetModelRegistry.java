/*
 * Holds one list of widget models, filled in a fixed order by the private constructor of the
 * single INSTANCE. add creates and appends each model, and the constructor then sets its grid,
 * feature flags and text scales. Lookups scan that list: by exact name, falling back to the name
 * in the default_widget_model resource and then to the first model, or by minimum size.
 */
package com.oblatia.wallpapers.fx.color.appwidget;

import com.oblatia.wallpapers.fx.color.free.R;

import java.util.ArrayList;
import java.util.List;

import tiny.lib.misc.App;

/**
 * Builds the widget models once and looks them up by name or by the size (dp) they fit in.
 */
final class WidgetModelRegistry {

    static final WidgetModelRegistry INSTANCE = new WidgetModelRegistry();

    /**
     * Insertion order matters: the first entry is the last-resort result of findByName, and
     * findForGrid returns its matches in this order.
     */
    private final ArrayList<WidgetModel> models = new ArrayList<WidgetModel>();

    private WidgetModelRegistry() {
        WidgetModel m;

        // gravityMode: 0 none, 1 horizontal, 2 vertical, 3 both (GravityPreference modes)
        m = add(WidgetModel.CLOCK, R.layout.appwidget_clock, R.string.widget_model_clock, 3);
        m.setGridLayout(3, 2, 2, 1, 1.5f);
        m.hasClock = true;
        m.hasDate = true;
        m.hasAlarm = true;
        m.hasBattery = true;

        m = add(WidgetModel.WEATHER_2x1, R.layout.appwidget_weather, R.string.widget_model_weather, 3);
        m.setGridLayout(2, 1, 1, 1, 1f);
        m.hasTemp = true;
        m.hasConditionIcon = true;
        m.hasLocation = true;
        m.curTempTextScale = 1.8f;
        m.locationTextScale = 0.85f;
        m.conditionTextScale = 0.85f;

        m = add(WidgetModel.WEATHER_3x1, R.layout.appwidget_weather_3x1, R.string.widget_model_weather_3x1, 3);
        m.setGridSize(3, 3);
        m.hasTemp = true;
        m.hasConditionIcon = true;
        m.hasLocation = true;
        m.hasMinMax = true;
        m.hasWind = true;
        m.curTempTextScale = 1.8f;
        m.minMaxTextScale = 0.5f;

        m = add(WidgetModel.WEATHER_CLOCK, R.layout.appwidget_weather_clock, R.string.widget_model_weather_clock, 3);
        m.setGridLayout(4, 2, 3, 2, 1.2f);
        m.hasClock = true;
        m.hasDate = true;
        m.hasAlarm = true;
        m.hasBattery = true;
        m.hasWind = true;
        m.hasTemp = true;
        m.hasMinMax = true;
        m.hasConditionIcon = true;
        m.hasLocation = true;
        m.useLargeConditionIcon = true;

        // This model and FORECAST_4x1 use gravity mode 2; every other model here uses 3.
        m = add(WidgetModel.WEATHER_FORECAST_4x2, R.layout.appwidget_weather_forecast_4x2, R.string.widget_model_weather_forecast_4x2, 2);
        m.setGridLayout(4, 2, 4, 2, 1.4f);
        m.hasTemp = true;
        m.hasMinMax = true;
        m.hasConditionIcon = true;
        m.hasLocation = true;
        m.hasWind = true;
        m.forecastDays = 4;
        m.curTempTextScale = 2f;
        m.forecastDayOfWeekTextScale = 1f;
        m.forecastDateTextScale = 0.8f;

        m = add(WidgetModel.FORECAST_4x1, R.layout.appwidget_forecast_4x1, R.string.widget_model_forecast_4x1, 2);
        m.setGridSize(4, 4);
        m.forecastDays = 4;
        m.forecastDayOfWeekTextScale = 1f;
        m.forecastDateTextScale = 0.8f;
    }

    /**
     * Appends before returning, so the caller's setup calls change the instance already held in
     * the list.
     */
    private WidgetModel add(String name, int layoutResId, int titleResId, int gravityMode) {
        WidgetModel m = new WidgetModel(name, layoutResId, titleResId, gravityMode);
        models.add(m);
        return m;
    }

    /**
     * Never null: an unknown or null name gives the default model.
     */
    WidgetModel findByName(String name) {
        // Example: findByName(null) misses here, then tries the default name from resources; if
        // that also misses, the result is CLOCK.
        WidgetModel m = lookup(name);
        if (m == null) {
            m = lookup(App.getResources().getString(R.string.default_widget_model));
        }
        return m != null ? m : models.get(0);
    }

    private WidgetModel lookup(String name) {
        // A null name matches nothing and gives null.
        if (name != null) {
            for (WidgetModel m : models) {
                // Exact, case-sensitive match; the first model with the name wins.
                if (name.equals(m.name)) {
                    return m;
                }
            }
        }
        return null;
    }

    /**
     * Models whose minimum size fits in widthDp x heightDp; a new list the caller may sort.
     */
    List<WidgetModel> findForGrid(int widthDp, int heightDp) {
        ArrayList<WidgetModel> result = new ArrayList<WidgetModel>();
        for (WidgetModel m : models) {
            // Both bounds are inclusive, so a model whose minimum equals the given size still
            // fits; when none fits the list is empty.
            if (m.minWidthDp <= widthDp && m.minHeightDp <= heightDp) {
                result.add(m);
            }
        }
        return result;
    }
}
