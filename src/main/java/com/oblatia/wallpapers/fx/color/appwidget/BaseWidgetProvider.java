/*
 * Base provider for every widget size. It stores each widget's reported size range and host
 * category in that widget's WidgetConfig, sends update requests to AppWidgetsService, and deletes
 * the configs of removed widgets. Subclasses choose, through createModel, the WidgetModel that a
 * new widget gets by default.
 */
package com.oblatia.wallpapers.fx.color.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;

import com.pelmetix.lib.utils.ApiLevel;

import unnamed.Logger;

public abstract class BaseWidgetProvider extends AppWidgetProvider {

    private static final String TAG = BaseWidgetProvider.class.getSimpleName();

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        final WidgetConfig config = WidgetConfig.forWidgetId(appWidgetId);
        config.wMinW = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        config.wMinH = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        config.wMaxW = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        config.wMaxH = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        // Host category is read only where the API supports it; a missing key yields -1, and
        // unsupported devices keep the previous hostType.
        if (ApiLevel.supportsWidgetCategory) {
            config.hostType = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, -1);
        }
        Logger.log(TAG, "optionsChanged to %sx%s - %sx%s, host=%s", config.wMinW, config.wMinH, config.wMaxW, config.wMaxH, config.hostType);
        // The config is the cached shared instance, so readers see the new sizes at once, even
        // before the preferences write finishes.
        config.save();
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        // The widget IDs are forwarded to AppWidgetsService.sendUpdate unchanged.
        AppWidgetsService.sendUpdate(appWidgetIds);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int id : appWidgetIds) {
            // For ids above 0, deleteConfig clears both the cache entry and the stored file; for 0
            // or below it clears only the cache entry.
            WidgetConfig.deleteConfig(id);
        }
        // a full update recounts the widgets: listeners go and the service stops with the last one
        AppWidgetsService.sendUpdate(new int[0]);
    }

    /**
     * Sets model from createModel, centred gravity and a visible condition icon; Widget1x1 runs
     * this and then hides the icon.
     */
    public void applyDefaults(WidgetConfig c) {
        c.model = createModel();
        c.gravity = Gravity.CENTER;
        c.showConditionIcon = true;
    }

    public abstract WidgetModel createModel();
}
