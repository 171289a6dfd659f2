/*
 * Turns every broadcast it receives, whatever its action, into a time update request on the widget
 * service it was built with.
 */
package com.oblatia.wallpapers.fx.color.appwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Minute ticks and clock/time zone changes redraw the time widgets.
 */
final class TimeTickReceiver extends BroadcastReceiver {

    private final AppWidgetsService service;

    TimeTickReceiver(AppWidgetsService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppWidgetsService.requestTimeUpdate(service);
    }
}
