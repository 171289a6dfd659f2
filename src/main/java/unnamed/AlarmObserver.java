/*
 * Asks the widgets service for a time update on every change it observes, whatever selfChange
 * says; the handler given to the constructor picks the thread onChange runs on.
 */
package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

import com.oblatia.wallpapers.fx.color.appwidget.AppWidgetsService;

/**
 * Redraws the time widgets when the next alarm setting changes.
 */
public final class AlarmObserver extends ContentObserver {

    private final AppWidgetsService service;

    public AlarmObserver(AppWidgetsService service, Handler handler) {
        super(handler);
        this.service = service;
    }

    @Override
    public void onChange(boolean selfChange) {
        AppWidgetsService.requestUpdate(service, UpdateReason.Time);
    }
}
