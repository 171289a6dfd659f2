/*
 * Keeps the app's home-screen widgets up to date from a background service, and opens the matching
 * app when a widget is tapped. updateWidgetStats records which kinds of widget exist (time,
 * weather, battery). updateListeners then registers only the receivers, observers and weather
 * listeners those kinds need, or stops them all and stops the service when no widgets remain.
 * Start commands, the minute alarm, time ticks, battery broadcasts and weather refreshes all end
 * in updateWidgets, which refreshes the stats and listeners before redrawing each widget. Battery
 * level, charging state and the running flag are static, so the static helpers can read them.
 */
package com.oblatia.wallpapers.fx.color.appwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;

import com.oblatia.wallpapers.base.App;
import com.oblatia.wallpapers.base.LocationSource;
import com.oblatia.wallpapers.fx.color.app.FxColorAppHost;
import com.oblatia.wallpapers.fx.color.free.R;
import com.oblatia.wallpapers.fx.color.ui.AppWidgetSettingsActivity;
import com.oblatia.weather.WeatherConditionNames;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.WidgetRefresher;
import unnamed.ScreenReceiver;
import unnamed.BatteryReceiver;
import unnamed.TimeChangeListener;
import unnamed.AlarmObserver;
import unnamed.UpdateReason;
import unnamed.WidgetSettingsIntents;
import unnamed.WidgetProvider;
import unnamed.WidgetProviders;
import unnamed.DayWeather;
import unnamed.WeatherStore;
import unnamed.WidgetState;
import unnamed.Logger;
import unnamed.StartRequest;
import unnamed.WeatherListener;
import unnamed.UiHandler;
import unnamed.EventBus;
import unnamed.ContextListener;
import unnamed.ActivityIntents;
import unnamed.GpsFix;

import tiny.lib.misc.utils.StringUtils;

public class AppWidgetsService extends WeatherStore implements WeatherListener {

    private static final String TAG = AppWidgetsService.class.getSimpleName();

    /**
     * Set in onCreate and cleared in onDestroy; onUserPresent reads it to decide whether the
     * service must be started again.
     */
    private static boolean serviceRunning;

    /**
     * startId of the last "update_widgets" command. stopListeners passes it to stopSelf and then
     * resets it to -1, so the service is stopped at most once per command.
     */
    private int lastStartId = -1;

    private AlarmManager alarmManager;

    /**
     * When false, the tick receiver is off and minute updates come only from the alarm that
     * scheduleAlarm sets.
     */
    private boolean timeTickEnabled = true;

    /**
     * Recomputed by updateWidgetStats; updateWidgets uses them to drop updates whose reason has no
     * matching widget, and updateListeners uses them to choose what to register.
     */
    private boolean hasWidgets;
    private boolean hasTimeWidgets;
    private boolean hasWeatherWidgets;
    private boolean hasBatteryWidgets;

    /**
     * Service intent with action "update_widgets_er", created in onCreate; scheduleAlarm and
     * updateListeners cancel or set alarms with this same object.
     */
    private PendingIntent updatePendingIntent;
    /**
     * Minute count (milliseconds / 60000) at the moment ticks were turned off, so a missed minute
     * can be caught up when they are turned back on.
     */
    private long lastTimeTickMinute = -1;
    private boolean timeRegistered;
    private boolean weatherRegistered;
    private boolean batteryRegistered;
    private BroadcastReceiver screenReceiver = new ScreenReceiver(this);
    private BroadcastReceiver timeTickReceiver = new TimeTickReceiver(this);
    private BroadcastReceiver batteryReceiver = new BatteryReceiver(this);
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
    private IntentFilter timeTickFilter;
    /**
     * Static so they keep their values across service instances; they stay at 100 and not charging
     * until the first battery change arrives.
     */
    private static int batteryLevel = 100;
    private static boolean charging = false;
    /**
     * Created in onCreate on UiHandler's looper; getHandler returns null before that.
     */
    private Handler handler;
    private ContextListener timeListener = new TimeChangeListener(this);
    private ContentObserver alarmObserver = new AlarmObserver(this, UiHandler.getHandler());

    public static Handler getHandler(AppWidgetsService service) {
        return service.handler;
    }

    public static void requestUpdate(AppWidgetsService service, UpdateReason reason) {
        service.updateWidgets(null, reason);
    }

    /**
     * Does nothing unless the flag actually changes. The flag is stored before registering, so if
     * register or unregister throws, the exception is only logged and the flag keeps its new
     * value.
     */
    public static void setTimeTickEnabled(AppWidgetsService service, boolean enabled) {
        if (service.timeTickEnabled != enabled) {
            service.timeTickEnabled = enabled;
            try {
                if (enabled) {
                    service.registerReceiver(service.timeTickReceiver, service.timeTickFilter);
                    // Example: ticks are turned off at minute 100 and back on at minute 102; 102
                    // != 100, so one Time update runs at once. If they are turned back on within
                    // minute 100, no update runs.
                    if (service.lastTimeTickMinute != System.currentTimeMillis() / 60000)
                        service.updateWidgets(null, UpdateReason.Time);
                } else {
                    service.unregisterReceiver(service.timeTickReceiver);
                    service.lastTimeTickMinute = System.currentTimeMillis() / 60000;
                }
            } catch (Exception e) {
                Logger.error(TAG, "register/unregister failed", e);
            }
        }
    }

    /**
     * A broadcast that repeats the stored level and charging state causes no redraw. New values
     * are stored even when updateWidgets then drops the Battery reason because no battery widget
     * exists.
     */
    public static void onBatteryChanged(AppWidgetsService service, boolean nowCharging, int level) {
        if ((level != batteryLevel || nowCharging != charging)) {
            batteryLevel = level;
            charging = nowCharging;

            service.updateWidgets(null, UpdateReason.Battery);
        }
    }

    public static void requestTimeUpdate(AppWidgetsService appWidgetsService) {
        appWidgetsService.updateWidgets(null, UpdateReason.Time);
    }

    /**
     * If the user is present but no service instance is running, this starts the service with the
     * same action the minute alarm uses.
     */
    public static void onUserPresent() {
        if (WidgetState.isUserPresent() && !serviceRunning) {
            Logger.warn("User Present, but no widgets service, restarting");
            UiHandler.startService(ActivityIntents.create(AppWidgetsService.class).setAction("update_widgets_er"));
        }
    }

    public static int getBatteryLevel() {
        return batteryLevel;
    }

    public static boolean isCharging() {
        return charging;
    }

    @Override
    protected final void adjustWeather(DayWeather w) {
        super.adjustWeather(w);
        // Temperatures below the frost threshold from preferences set the frost condition bit.
        if (w.temp < FxColorAppHost.getInstance().getFloat(R.string.cfg_weather_frost_temp, R.integer.def_weather_frost_temp)) {
            w.condition |= WeatherConditionNames.FROST;
        }

        // Example: at -5 degrees, a condition with any bit of mask 224 set goes through
        // removeCold. At 8 degrees, a condition with any bit of mask 3584 set goes through
        // removeHot. The limits are -3 inclusive and 5 exclusive.
        if (WeatherConditionNames.hasAny(w.condition, 224) && w.temp <= -3)
            w.condition = WeatherConditionNames.removeCold(w.condition);
        else if (WeatherConditionNames.hasAny(w.condition, 3584) && w.temp > 5)
            w.condition = WeatherConditionNames.removeHot(w.condition);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        serviceRunning = true;

        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        handler = new Handler(UiHandler.getLooper());

        Logger.info(TAG, "onCreate()");

        timeTickFilter = new IntentFilter();
        timeTickFilter.addAction(Intent.ACTION_TIME_TICK);
        timeTickFilter.addAction(Intent.ACTION_TIME_CHANGED);
        timeTickFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

        adjustWeather(WeatherStore.getStored());

        Intent intent = ActivityIntents.create(AppWidgetsService.class);
        intent.setAction("update_widgets_er");
        // Request code 0 with FLAG_UPDATE_CURRENT means each start reuses the same pending intent,
        // so a later cancel matches it.
        updatePendingIntent = PendingIntent.getService(AppWidgetsService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Widget stats and listeners are set up only when the user is present; otherwise they wait
        // for the first updateWidgets call.
        if (WidgetState.isUserPresent()) {
            updateWidgetStats(null);
            updateListeners(UpdateReason.Any);
        }
    }

    /**
     * A null ids argument means "query every provider". The kind flags are only ever set to true
     * inside the loop; they are cleared only when the id list is empty.
     */
    private void updateWidgetStats(int[] ids) {
        AppWidgetManager appWidgetManager = null;
        if(ids == null) {
            appWidgetManager = AppWidgetManager.getInstance(this);
            ids = getWidgetIds(appWidgetManager);
        }

        hasWidgets = ids.length > 0;
        if (hasWidgets) {
            for (int id : ids) {
                WidgetConfig w = WidgetConfig.forWidgetId(id);
                if (w.model.isTime()) hasTimeWidgets = true;
                if (w.model.isWeather()) hasWeatherWidgets = true;
                if (w.model.isBattery()) hasBatteryWidgets = true;
                // Stops scanning early once all three kinds have been seen, since no later widget
                // can change the result.
                if (hasWeatherWidgets && hasTimeWidgets && hasBatteryWidgets) break;
            }
        } else {
            hasTimeWidgets = false;
            hasWeatherWidgets = false;
            hasBatteryWidgets = false;
        }

        WidgetState.setHasWidgets(hasWidgets);

        Logger.info(TAG, "updateWidgetStats: hasWeather=%s hasTime=%s, ids=%s", hasWeatherWidgets, hasTimeWidgets, Arrays.toString(ids));
    }

    @Override
    public void onDestroy() {
        stopListeners();
        serviceRunning = false;
        Logger.info(TAG, "onDestroy()");
        super.onDestroy();
    }

    @Override
    protected final boolean onStartCommand(Intent intent, int flags, int startId, StartRequest request) {
        boolean success = true;
        String command = intent == null ? null : intent.getAction();
        Logger.info(TAG, "command=%s", command);

        boolean updateWidgetsRequested = false;
        if ("update_widgets_er".equals(command)) {
            if (timeTickEnabled)
                command = "update_widgets";
            else {
                scheduleAlarm();
            }
            updateWidgetsRequested = true;
        }

        if ("update_widgets".equals(command)) {
            lastStartId = startId;
            // intent is not null here because the command was read from it. A missing ids extra
            // gives null, and updateWidgets then updates every widget.
            updateWidgets(intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS), UpdateReason.Any);
        } else if ("widget_click".equals(command)) {
            String subject = intent.getStringExtra("subject");
            int id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            Rect rect = intent.getSourceBounds();

            WidgetConfig widgetInfo = WidgetConfig.forWidgetId(id);
            // Taps from widgets hosted on the lock screen are logged and ignored.
            if (widgetInfo.hostType == AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD) {
                Logger.info(TAG, "ignore click, because from keyGuard");
            } else {
                Intent i = null;
                // The subject picks the app to open, read from preferences with a resource
                // default. An unknown or null subject opens the widget settings.
                if ("clock".equals(subject)) {
                    i = ActivityIntents.create(FxColorAppHost.getInstance().getStringOrDefault(R.string.cfg_clockApp, R.string.def_clockApp));
                } else if ("weather".equals(subject)) {
                    i = ActivityIntents.create(FxColorAppHost.getInstance().getStringOrDefault(R.string.cfg_weatherApp, R.string.def_weatherApp));
                } else if ("date".equals(subject)) {
                    i = ActivityIntents.create(FxColorAppHost.getInstance().getStringOrDefault(R.string.cfg_dateApp, R.string.def_dateApp));
                } else {
                    Logger.warn(TAG, "widgetClick with unknown subj %s", subject);
                    i = createConfigIntent();
                }

                // A target that is unset or not installed opens the widget settings instead.
                if (!ActivityIntents.resolves(i)) i = createConfigIntent();
                // If even the settings intent does not resolve, nothing is launched and nothing is
                // tracked.
                if (ActivityIntents.resolves(i)) {
                    // Builds the analytics event name; for example, subject "clock" pointing into
                    // this package is tracked as "click-clock-int", and a null subject as
                    // "click-u".
                    if (subject == null) subject = "u";
                    if (i.getComponent() != null && getPackageName().equals(i.getComponent().getPackageName()))
                        subject += "-int";
                    App.getAnalytics().trackEvent(this, "click-" + subject);

                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Intents into this package always get the widget id. Those with no action, or
                    // the configure action, are also put into configure mode for an existing
                    // widget.
                    if (i.getComponent() != null && i.getComponent().getPackageName().equals(getPackageName())) {
                        if (StringUtils.isEmpty(i.getAction()) ||
                                i.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)) {
                            i.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
                            i.putExtra("widget_exists", true);
                        }
                        i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
                    }
                    i.setSourceBounds(rect);
                    // If the chosen app fails to start, the settings screen for this widget opens
                    // instead; a failure on that second start is not caught here.
                    try {
                        UiHandler.startActivity(i);
                    } catch (Exception e) {
                        Logger.error(TAG, "Starting activity failed", e);
                        i = createConfigIntent();
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
                        UiHandler.startActivity(i);
                    }
                }
            }
        } else if (super.onStartCommand(intent, flags, startId, request)) return success;
        else if (StringUtils.isEmpty(command)) updateWidgets(null, UpdateReason.Any);
        else success = updateWidgetsRequested;

        request.done();

        return success;
    }

    /**
     * Opens the widget settings screen in configure mode, marked as editing a widget that already
     * exists.
     */
    private static Intent createConfigIntent() {
        Intent i = ActivityIntents.create(AppWidgetSettingsActivity.class);
        i.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        i.putExtra("widget_exists", true);
        return i;
    }

    /**
     * Queries the widget manager directly and does not touch the instance flags, so it works
     * without a running service.
     */
    public static boolean hasWidgets(Context context) {
        return getWidgetIds(AppWidgetManager.getInstance(context)).length > 0;
    }

    /**
     * Concatenates the ids of every provider in WidgetProviders.ALL order, skipping null or empty
     * results; gives an empty array when no widget is placed.
     */
    public static int[] getWidgetIds(AppWidgetManager appWidgetManager) {
        ArrayList<Integer> ids = new ArrayList<Integer>();

        for (WidgetProvider provider : WidgetProviders.ALL) {
            int[] pids = appWidgetManager.getAppWidgetIds(provider.component);
            if (pids != null && pids.length > 0) {
                for (int id : pids)
                    ids.add(id);
            }
        }

        int[] iids = new int[ids.size()];
        for (int i = 0; i < iids.length; i++)
            iids[i] = ids.get(i);

        return iids;
    }

    private void scheduleAlarm() {
        // Cancelling first leaves at most one pending update alarm.
        alarmManager.cancel(updatePendingIntent);

        // fire a few seconds after the next minute starts
        int wait = 65 - (int) ((System.currentTimeMillis() / 1000) % 60);

        // ELAPSED_REALTIME does not wake the device, so the alarm may be delivered late while the
        // device sleeps.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + wait * 1000, updatePendingIntent);
    }

    private void updateListeners(UpdateReason reason) {
        // Listeners are added or removed only for the Any reason; other reasons change just the
        // alarm below. Each group is registered once, guarded by its flag.
        if (reason == UpdateReason.Any) {
            if (!hasWidgets)
                stopListeners();
            else {
                if (hasWeatherWidgets && !weatherRegistered) {
                    Logger.info(TAG, "weather listeners registered");
                    WeatherStore.register(this);
                    if(LocationSource.getInstance().isAvailable())
                        LocationSource.getInstance().addListener(this);
                    weatherRegistered = true;
                }
                if (hasTimeWidgets && !timeRegistered) {
                    Logger.info(TAG, "time listeners registered");
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(Intent.ACTION_SCREEN_ON);
                    filter.addAction(Intent.ACTION_SCREEN_OFF);

                    registerReceiver(screenReceiver, filter);
                    // While ticks are disabled, only the alarm drives minute updates;
                    // setTimeTickEnabled registers the tick receiver later.
                    if (timeTickEnabled)
                        registerReceiver(timeTickReceiver, timeTickFilter);
                    EventBus.register(timeListener, App.timeChangedEvent);

                    // Watches the system's formatted next-alarm setting so time widgets can show
                    // alarm changes.
                    getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.NEXT_ALARM_FORMATTED), false, alarmObserver);

                    timeRegistered = true;
                }
                if (hasBatteryWidgets && !batteryRegistered) {
                    Logger.info(TAG, "battery listeners registered");
                    registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                    batteryRegistered = true;
                }
            }
        }

        // The alarm runs whenever time widgets exist, whether or not the tick receiver is on.
        if (hasWidgets && hasTimeWidgets)
            scheduleAlarm();
        else
            alarmManager.cancel(updatePendingIntent);
    }

    private void updateWidgets(int[] ids, UpdateReason reason) {
        // These checks use the flags from the previous stats pass, so an update for a kind not yet
        // recorded is dropped.
        if (!hasTimeWidgets && reason == UpdateReason.Time) return;
        if (!hasBatteryWidgets && reason == UpdateReason.Battery) return;
        if (!hasWeatherWidgets && reason == UpdateReason.Weather) return;

        if (reason == UpdateReason.Weather || reason == UpdateReason.Any)
            WidgetRefresher.refresh();

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

        // When no ids were given, the fetched list is reused for the stats to avoid a second
        // query. When specific ids were given, the stats still come from all widgets, so a partial
        // list cannot clear a kind that other widgets use.
        if (ids == null || ids.length == 0) {
            ids = getWidgetIds(appWidgetManager);
            updateWidgetStats(ids);
        } else updateWidgetStats(null);

        updateListeners(reason);

        for (int id : ids)
            WidgetSettingsIntents.updateWidget(this, appWidgetManager, id, reason);
    }

    @Override
    protected final void refreshWeather() {
        if (hasWidgets)
            updateWidgets(null, UpdateReason.Weather);
        else
            WidgetRefresher.refresh();
    }

    @Override
    public final void onLocationRequest(GpsFix request) {
        WeatherStore.refreshLocation();
    }

    /**
     * Each group is torn down only if it was registered. Unregistering is wrapped because, for
     * example, the tick receiver may already have been removed by setTimeTickEnabled.
     */
    private void stopListeners() {
        if (weatherRegistered) {
            WeatherStore.unregister(this);
            LocationSource.getInstance().removeListener(this);
            Logger.info(TAG, "weather listeners unregistered");
            weatherRegistered = false;
        }

        if (timeRegistered) {
            try {
                unregisterReceiver(screenReceiver);
            } catch (Exception ignored) {
            }
            EventBus.unregister(timeListener);
            try {
                unregisterReceiver(timeTickReceiver);
            } catch (Exception ignored) {
            }
            try {
                getContentResolver().unregisterContentObserver(alarmObserver);
            } catch (Exception ignored) {
            }
            Logger.info(TAG, "time listeners unregistered");
            timeRegistered = false;
        }

        if (batteryRegistered) {
            try {
                unregisterReceiver(batteryReceiver);
            } catch (Exception ignored) {
            }
            Logger.info(TAG, "battery listeners unregistered");
            batteryRegistered = false;
        }

        // Stops the service only if an "update_widgets" command was seen since the last stop.
        if (lastStartId >= 0) {
            stopSelf(lastStartId);
            lastStartId = -1;
        }
    }

    /**
     * Starts the service with an explicit "update_widgets" command; null or empty ids mean every
     * widget.
     */
    public static void sendUpdate(int[] ids) {
        Intent intent = ActivityIntents.create(AppWidgetsService.class);
        intent.setAction("update_widgets");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

        UiHandler.startService(intent);
    }
}
