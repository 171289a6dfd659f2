package unnamed;

import com.oblatia.wallpapers.fx.color.appwidget.AppWidgetsService;

/**
 * Redraws the time widgets when the app reports a clock change.
 */
public final class TimeChangeListener implements ContextListener {

    private final AppWidgetsService service;

    public TimeChangeListener(AppWidgetsService service) {
        this.service = service;
    }

    @Override
    public void onEvent(String event, Object... args) {
        // The event name and args are ignored; every event delivered here requests a time update.
        AppWidgetsService.requestTimeUpdate(service);
    }
}
