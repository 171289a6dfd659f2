/*
 * Provider whose new widgets default to the CLOCK model.
 */
package com.oblatia.wallpapers.fx.color.appwidget;

public class Widget3x2 extends BaseWidgetProvider {
    @Override
    public final WidgetModel createModel() {
        return WidgetModel.fromName(WidgetModel.CLOCK);
    }
}
