/*
 * Widget provider that shares the WEATHER_FORECAST_4x2 model, so it gets the same model as
 * Widget4x3.
 */
package com.oblatia.wallpapers.fx.color.appwidget;

public class Widget5x3 extends BaseWidgetProvider {
    @Override
    public final WidgetModel createModel() {
        // Uses the WEATHER_FORECAST_4x2 model.
        return WidgetModel.fromName(WidgetModel.WEATHER_FORECAST_4x2);
    }
}
