/*
 * Provider whose new widgets default to the WEATHER_3x1 model.
 */
package com.oblatia.wallpapers.fx.color.appwidget;

public class Widget3x1 extends BaseWidgetProvider {
    @Override
    public final WidgetModel createModel() {
        return WidgetModel.fromName(WidgetModel.WEATHER_3x1);
    }
}
