/*
 * Posted by SettingsActivity 1.5 s after a location change. It calls WeatherService.refreshIfStale
 * only when the renderer's RendererConfig has both weather and weatherAuto set.
 */
package com.oblatia.wallpapers.fx.color.ui;

import com.oblatia.wallpapers.fx.color.themes.RendererConfig;
import com.oblatia.weather.WeatherService;

final class WeatherAutoTask implements Runnable {
    final SettingsActivity activity;
    WeatherAutoTask(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (((RendererConfig) activity.renderer.getConfig()).weather
                && ((RendererConfig) activity.renderer.getConfig()).weatherAuto) {
            WeatherService.refreshIfStale();
        }
    }
}
