/*
 * The 1x1 widget reuses the 2x1 weather model but hides the condition icon after the base defaults
 * are applied.
 */
package com.oblatia.wallpapers.fx.color.appwidget;

public class Widget1x1 extends BaseWidgetProvider {
    @Override
    public final WidgetModel createModel() {
        return WidgetModel.fromName(WidgetModel.WEATHER_2x1);
    }

    @Override
    public final void applyDefaults(WidgetConfig c) {
        super.applyDefaults(c);
        c.showConditionIcon = false;
    }
}
