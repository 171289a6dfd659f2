/*
 * Widget provider that builds its widgets from the model named WEATHER_CLOCK.
 */
package com.oblatia.wallpapers.fx.color.appwidget;

public class Widget5x2 extends BaseWidgetProvider {
    @Override
    public final WidgetModel createModel() {
        return WidgetModel.fromName(WidgetModel.WEATHER_CLOCK);
    }
}
