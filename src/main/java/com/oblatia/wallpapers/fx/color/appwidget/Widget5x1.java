/*
 * Widget provider that builds its widgets from the model named FORECAST_4x1.
 */
package com.oblatia.wallpapers.fx.color.appwidget;

public class Widget5x1 extends BaseWidgetProvider {
    @Override
    public final WidgetModel createModel() {
        return WidgetModel.fromName(WidgetModel.FORECAST_4x1);
    }
}
