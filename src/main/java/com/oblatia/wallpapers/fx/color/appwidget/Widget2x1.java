/*
 * Provider for the 2x1 widget, whose default layout is the WEATHER_2x1 model.
 */
package com.oblatia.wallpapers.fx.color.appwidget;

public class Widget2x1 extends BaseWidgetProvider {

    @Override
    public final WidgetModel createModel() {
        return WidgetModel.fromName(WidgetModel.WEATHER_2x1);
    }

}
