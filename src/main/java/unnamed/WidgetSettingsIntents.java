/*
 * Renders home-screen widgets into RemoteViews. updateWidget loads a widget's WidgetConfig, drops
 * updates whose reason its model does not show, works out the widget's size in dp, passes it to
 * createViews, then pushes the result to AppWidgetManager. createViews builds each part the model
 * declares, in turn: background, gravity, clock bitmap, date, info line, weather block and
 * forecast row. It reads the shared app preferences, WeatherStore's current weather and the
 * battery state of AppWidgetsService. Every tap goes through setClick to AppWidgetsService and is
 * left unwired for a config whose id is 0 or less, as in a preview.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.oblatia.wallpapers.fx.color.app.FxColorAppHost;
import com.oblatia.wallpapers.fx.color.appwidget.AppWidgetsService;
import com.oblatia.wallpapers.fx.color.appwidget.WidgetConfig;
import com.oblatia.wallpapers.fx.color.appwidget.WidgetModel;
import com.oblatia.wallpapers.fx.color.free.R;
import com.oblatia.wallpapers.fx.color.ui.AppWidgetSettingsActivity;
import com.oblatia.weather.WindDirection;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Draws the home-screen widgets: builds the RemoteViews of a widget's model from its settings,
 * the global time/date settings, the current weather, alarm and battery state, sized for the
 * widget's size on the host. Also gives the intent that opens a widget's settings.
 */
public final class WidgetSettingsIntents {

    private static final String TAG = "WidgetRenderer";

    /** extra and action understood by AppWidgetsService */
    private static final String ACTION_CLICK = "widget_click";
    /**
     * Key of the subject string in click intents; setClick also puts the subject into the data
     * URI.
     */
    private static final String EXTRA_SUBJECT = "subject";
    /** subject of a tap on the widget outside its parts: opens the settings */
    private static final String SUBJ_SETTINGS = "settings";

    /**
     * Placed between parts of the info line by append, never before the first part.
     */
    private static final String SEPARATOR = "  \u00b7  ";

    private WidgetSettingsIntents() {
    }

    /**
     * Intent that opens the settings of an existing widget.
     */
    public static Intent forWidget(int appWidgetId) {
        // Carries the configure action and widget id, as a launcher's configure request does, plus
        // widget_exists set to true.
        Intent i = ActivityIntents.create(AppWidgetSettingsActivity.class);
        i.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        i.putExtra("widget_exists", true);
        return i;
    }

    /**
     * Redraws one widget. A reason the widget's model does not show (e.g. the time for a weather
     * widget) leaves it as it is.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, UpdateReason reason) {
        WidgetConfig config = WidgetConfig.forWidgetId(appWidgetId);
        WidgetModel model = config.model;
        // && binds tighter than ||, so each line pairs one reason with its check, and any other
        // reason always redraws. E.g. Battery on a battery model with showBattery off returns
        // here.
        if (reason == UpdateReason.Time && !model.isTime()
                || reason == UpdateReason.Battery && !(model.isBattery() && config.showBattery)
                || reason == UpdateReason.Weather && !model.isWeather()) {
            return;
        }

        int[] size = widgetSizeDp(context, appWidgetManager, appWidgetId, config);
        RemoteViews views = createViews(context, config, size[0], size[1]);
        appWidgetManager.updateAppWidget(appWidgetId, views);
        Logger.log(TAG, "updated widget %s (%s, %sx%s dp, %s)", appWidgetId, model.name, size[0], size[1], reason);
    }

    /**
     * Size of the widget on the host in dp: the size options the host reports (portrait: min
     * width x max height, landscape: max width x min height), else the provider's minimum size,
     * else the model's.
     */
    private static int[] widgetSizeDp(Context context, AppWidgetManager appWidgetManager, int appWidgetId, WidgetConfig config) {
        // Any orientation except landscape counts as portrait, including undefined.
        boolean port = context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        // Option sizes are in dp; a null bundle or an absent key reads as 0.
        int minW = options != null ? options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) : 0;
        int minH = options != null ? options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) : 0;
        int maxW = options != null ? options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH) : 0;
        int maxH = options != null ? options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) : 0;
        // Without a usable minimum from the host, all four sizes come from the values stored in
        // the config.
        if (minW <= 0 || minH <= 0) {
            minW = config.wMinW;
            minH = config.wMinH;
            maxW = config.wMaxW;
            maxH = config.wMaxH;
        }
        // Portrait takes the narrow, tall pair and landscape the wide, short one: options min
        // 250x110 and max 320x180 give 250x180 dp in portrait and 320x110 in landscape.
        int w = port ? minW : maxW;
        int h = port ? maxH : minH;
        // A missing max value falls back to the min pair, in either orientation.
        if (w <= 0 || h <= 0) {
            w = minW;
            h = minH;
        }
        if (w <= 0 || h <= 0) {
            AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(appWidgetId);
            float density = context.getResources().getDisplayMetrics().density;
            if (info != null && info.minWidth > 0 && info.minHeight > 0) {
                // Provider info sizes are in px, so they are divided by density and truncated: 220
                // px at density 2.0 gives 110 dp.
                w = (int) (info.minWidth / density);
                h = (int) (info.minHeight / density);
            } else {
                // Last resort when the host gives no info: the model's own minimum size.
                w = config.model.minWidthDp;
                h = config.model.minHeightDp;
            }
        }
        return new int[]{w, h};
    }

    /**
     * The views of a widget with these settings, for a widget of widthDp x heightDp. Taps are
     * wired only for a real widget (appWidgetId > 0), not for the settings screen's preview.
     */
    public static RemoteViews createViews(Context context, WidgetConfig config, int widthDp, int heightDp) {
        final WidgetModel model = config.model;
        final Resources res = context.getResources();
        final DisplayMetrics metrics = res.getDisplayMetrics();
        final SharedPreferences prefs = FxColorAppHost.getInstance().getPreferences();
        // One timestamp for the whole render, so clock and date show the same instant.
        final long now = System.currentTimeMillis();
        // Truncated to whole px: 250 dp at density 2.75 gives 687 px.
        final int widthPx = (int) (widthDp * metrics.density);
        final int heightPx = (int) (heightDp * metrics.density);

        RemoteViews views = new RemoteViews(context.getPackageName(), model.layoutResId);

        applyBackground(views, config);
        if (model.hasGravity()) {
            views.setInt(R.id.widget_content, "setGravity", config.gravity);
        }

        final int timeFormat = FxColorAppHost.getInstance().getTimeFormat();

        if (model.hasClock) {
            // the weather+clock model shares the width with the weather part
            int maxWidth = (int) (widthPx * (model.hasTemp ? 0.55f : 0.9f));
            int maxHeight = (int) (heightPx * (model.hasDate ? 0.6f : 0.85f));
            views.setImageViewBitmap(R.id.clock_image, drawClock(config, timeFormat, now, maxWidth, maxHeight));
            setClick(context, views, R.id.clock_image, config.appWidgetId, WidgetModel.SUBJ_CLOCK);
        }

        if (model.hasDate) {
            String pattern = prefs.getString(res.getString(R.string.cfg_dateFormat), res.getString(R.string.def_dateFormat));
            // The pattern comes from the global date setting, not the widget config, so every
            // widget uses the same date format.
            setText(views, R.id.date_text, DateFormats.getInstance().format(pattern, now), config.otherTextColor, config.dateTextSize);
            setClick(context, views, R.id.date_text, config.appWidgetId, WidgetModel.SUBJ_DATE);
        }

        // Read once and shared by the info line, weather block and forecast; it may be null.
        final DayWeather weather = WeatherStore.getCurrent();

        if (model.hasAlarm || model.hasBattery || model.hasWind) {
            StringBuilder info = new StringBuilder();
            // A showAlarm of 0 or less turns the alarm part off; otherwise its value is the mode
            // passed to nextAlarm.
            if (model.hasAlarm && config.showAlarm > 0) {
                append(info, nextAlarm(context, config.showAlarm, timeFormat));
            }
            if (model.hasBattery && config.showBattery) {
                int level = AppWidgetsService.getBatteryLevel();
                // The level is the argument of either format resource; the charging state picks
                // which one.
                append(info, res.getString(AppWidgetsService.isCharging() ? R.string.widget_battery_charging_format : R.string.widget_battery_format, level));
            }
            if (model.hasWind && config.showWind && weather != null) {
                append(info, formatWind(weather));
            }
            setText(views, R.id.info_text, info.toString(), config.otherTextColor, config.infoTextSize);
            // An info line with no parts is hidden rather than left empty, e.g. a wind-only model
            // with no wind speed.
            views.setViewVisibility(R.id.info_text, info.length() > 0 ? View.VISIBLE : View.GONE);
        }

        if (model.hasTemp || model.hasConditionIcon || model.hasLocation) {
            // Bound even when weather is null, in which case the no-weather text shows.
            bindWeather(context, views, config, weather);
            setClick(context, views, R.id.weather_block, config.appWidgetId, WidgetModel.SUBJ_WEATHER);
        }

        if (model.hasForecast()) {
            // The width in dp decides whether the forecast gets its extra day.
            bindForecast(context, views, config, weather, widthDp);
            setClick(context, views, R.id.forecast_row, config.appWidgetId, WidgetModel.SUBJ_WEATHER);
        }

        // Set for every model, so a widget with no tappable parts still opens its settings when
        // tapped.
        setClick(context, views, R.id.widget_root, config.appWidgetId, SUBJ_SETTINGS);
        return views;
    }

    private static void applyBackground(RemoteViews views, WidgetConfig config) {
        // An unknown or null bgType resolves to the default background kind.
        WidgetBgItem bg = WidgetBgAdapter.findBackground(config.bgType);
        views.setImageViewResource(R.id.widget_bg, bg.drawableRes);
        if (bg.fixedStyle) {
            // no tint (a transparent filter colour leaves the drawable as it is)
            views.setInt(R.id.widget_bg, "setColorFilter", 0);
            // Both branches set filter and alpha, so each render fully determines them from the
            // config.
            views.setInt(R.id.widget_bg, "setImageAlpha", 255);
        } else {
            // colour from the tint, transparency from its alpha
            views.setInt(R.id.widget_bg, "setColorFilter", config.bgTint | 0xFF000000);
            // E.g. bgTint 0x80336699 gives filter 0xFF336699 and image alpha 128.
            views.setInt(R.id.widget_bg, "setImageAlpha", Color.alpha(config.bgTint));
        }
    }

    /**
     * The clock as a bitmap (a RemoteViews text cannot take the chosen typefaces), at the clock
     * text size, made smaller when it does not fit the space.
     */
    private static Bitmap drawClock(WidgetConfig config, int timeFormat, long now, int maxWidth, int maxHeight) {
        ClockRenderer clock = new ClockRenderer();
        clock.setTypefaces(config.typeface);
        clock.setPreviewText(ClockRenderer.timeParts(timeFormat, now));
        clock.amPmAsSuffix = timeFormat == 2;
        // Starts at the configured size in sp; the fit check below can only shrink it, never
        // enlarge it.
        clock.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.clockTextSize);

        int w = clock.measureWidth();
        int h = clock.measureHeight();
        // A zero limit skips fitting. The scale is the smaller of the two ratios, which keeps the
        // aspect: 500x150 px in a 377x200 box scales by 0.754, to about 377x113.
        if (maxWidth > 0 && maxHeight > 0 && (w > maxWidth || h > maxHeight)) {
            float scale = Math.min(maxWidth / (float) w, maxHeight / (float) h);
            clock.setTextSize(TypedValue.COMPLEX_UNIT_PX, clock.getTextSize() * scale);
            w = clock.measureWidth();
            h = clock.measureHeight();
        }
        // Never less than 1x1, since createBitmap rejects a zero width or height.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
        clock.draw(new Canvas(bmp), 0, bmp.getHeight(), config.clockTextColor);
        return bmp;
    }

    private static void bindWeather(Context context, RemoteViews views, WidgetConfig config, DayWeather weather) {
        final WidgetModel model = config.model;
        final float size = config.weatherTextSize;
        final int color = config.otherTextColor;
        // Weather counts as known only once it has been updated (lastUpdate above 0).
        final boolean known = weather != null && weather.lastUpdate > 0;
        final String none = context.getString(R.string.widget_no_weather);

        if (model.hasTemp) {
            // Sizes are the widget's weather text size times the model's scale for the part, e.g.
            // 14 sp with scale 2.0 gives 28 sp.
            setText(views, R.id.temp_text, known ? TextFormatter.formatTemperature(weather.temp) : none, color, size * model.curTempTextScale);
            boolean showText = config.showConditionText && known && weather.conditionText != null && weather.conditionText.length() > 0;
            if (showText) {
                setText(views, R.id.condition_text, weather.conditionText, color, size * model.conditionTextScale);
            }
            // Visibility is set whether or not the text is, so a hidden part needs no text.
            views.setViewVisibility(R.id.condition_text, showText ? View.VISIBLE : View.GONE);
        }
        if (model.hasMinMax) {
            // Either bound alone is enough to show the line.
            boolean show = config.showMinMax && known && (weather.tempMin != null || weather.tempMax != null);
            if (show) {
                String text = TextFormatter.formatTemperature(weather.tempMin) + " / " + TextFormatter.formatTemperature(weather.tempMax);
                // Scaled twice: first by the temperature scale, then by the min/max scale.
                setText(views, R.id.minmax_text, text, color, size * model.curTempTextScale * model.minMaxTextScale);
            }
            views.setViewVisibility(R.id.minmax_text, show ? View.VISIBLE : View.GONE);
        }
        if (model.hasConditionIcon) {
            boolean show = config.showConditionIcon && known;
            if (show) {
                views.setImageViewResource(R.id.condition_icon, WeatherIcons.iconFor(weather.condition, config.iconPack));
            }
            views.setViewVisibility(R.id.condition_icon, show ? View.VISIBLE : View.GONE);
        }
        if (model.hasLocation) {
            // The location does not need known weather, only a weather entry with a name.
            String name = weather != null ? weather.getLocationName() : null;
            setText(views, R.id.location_text, name != null ? name : "", color, size * model.locationTextScale);
            views.setViewVisibility(R.id.location_text, name != null ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The forecast days, one view each: a 5-cell wide widget gets one day more.
     */
    private static void bindForecast(Context context, RemoteViews views, WidgetConfig config, DayWeather weather, int widthDp) {
        final WidgetModel model = config.model;
        // The row is emptied first, so it ends up holding only the days added below, or none when
        // there is no forecast.
        views.removeAllViews(R.id.forecast_row);
        ForecastDay[] days = weather != null ? weather.getForecast() : null;
        if (days == null) {
            return;
        }
        // E.g. forecastDays 4 at 320 dp gives 5, capped by the days available; 300 dp is the
        // threshold.
        int count = Math.min(days.length, model.forecastDays + (widthDp >= 300 ? 1 : 0));
        TimeZone tz = weather.getTimeZone();
        DateFormat dayFormat = TextFormatter.dayFormat();
        DateFormat dateFormat = TextFormatter.dateFormat();
        // Days are formatted in the weather location's time zone, so day names follow that place's
        // calendar rather than the device's.
        dayFormat.setTimeZone(tz);
        dateFormat.setTimeZone(tz);
        final int color = config.otherTextColor;
        for (int i = 0; i < count; i++) {
            ForecastDay d = days[i];
            // One inflated child per day, added to the row in forecast order.
            RemoteViews item = new RemoteViews(context.getPackageName(), R.layout.appwidget_forecast_day);
            Date date = new Date(d.date);
            setText(item, R.id.fc_day_name, dayFormat.format(date), color, config.dateTextSize * model.forecastDayOfWeekTextScale);
            if (config.showForecastDate) {
                setText(item, R.id.fc_date, dateFormat.format(date), color, config.dateTextSize * model.forecastDateTextScale);
            }
            item.setViewVisibility(R.id.fc_date, config.showForecastDate ? View.VISIBLE : View.GONE);
            item.setImageViewResource(R.id.fc_icon, WeatherIcons.iconFor(d.cond, config.iconPack));
            // Maximum first, then minimum, at the plain weather text size.
            setText(item, R.id.fc_temp, TextFormatter.formatTemperature(d.tMax) + " / " + TextFormatter.formatTemperature(d.tMin),
                    color, config.weatherTextSize);
            views.addView(R.id.forecast_row, item);
        }
    }

    /**
     * Next alarm as "time" (mode 1) or "day time" (mode 2); empty when none is set.
     */
    private static String nextAlarm(Context context, int mode, int timeFormat) {
        // From API 21 the platform gives the next alarm as a trigger time; before that only as a
        // preformatted string.
        if (Build.VERSION.SDK_INT >= 21) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            AlarmManager.AlarmClockInfo next = am != null ? am.getNextAlarmClock() : null;
            if (next == null) {
                return "";
            }
            long t = next.getTriggerTime();
            String time = DateFormats.getInstance().formatTime(timeFormat, t);
            // Any mode other than 2 gives the time only.
            String text = mode == 2 ? TextFormatter.dayFormat().format(new Date(t)) + " " + time : time;
            return context.getString(R.string.widget_alarm_format, text);
        }
        // Older releases: the system setting holds ready-made text, and empty or null means no
        // alarm.
        String formatted = Settings.System.getString(context.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED);
        if (formatted == null || formatted.length() == 0) {
            return "";
        }
        // the platform string holds day and time; mode 1 keeps the time only
        if (mode == 1) {
            // Everything up to and including the first space is dropped: e.g. "Tue 7:00" becomes
            // "7:00"; text with no space is kept whole.
            int space = formatted.indexOf(' ');
            if (space > 0) {
                formatted = formatted.substring(space + 1);
            }
        }
        return context.getString(R.string.widget_alarm_format, formatted);
    }

    /**
     * Wind direction and speed (stored in km/h) in the wind speed unit setting.
     */
    private static String formatWind(DayWeather weather) {
        // No speed gives an empty part, which append skips.
        if (weather.windSpeed == null) {
            return "";
        }
        // A null or Unknown direction is left out; otherwise the enum constant's name comes before
        // the speed.
        String dir = weather.windDir != null && weather.windDir != WindDirection.Unknown ? weather.windDir.name() + " " : "";
        return dir + TextFormatter.formatWindSpeed(weather.windSpeed);
    }

    private static void append(StringBuilder sb, String part) {
        // E.g. appending "", "50%" and "NW 12" gives "50%", SEPARATOR, "NW 12".
        if (part != null && part.length() > 0) {
            if (sb.length() > 0) {
                sb.append(SEPARATOR);
            }
            sb.append(part);
        }
    }

    private static void setText(RemoteViews views, int id, CharSequence text, int color, float sizeSp) {
        views.setTextViewText(id, text);
        views.setTextColor(id, color);
        // Sizes are always in sp, so the user's font scale applies.
        views.setTextViewTextSize(id, TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    /**
     * Taps go to AppWidgetsService ("widget_click" with the subject and the widget id); each
     * widget and subject gets its own PendingIntent.
     */
    private static void setClick(Context context, RemoteViews views, int viewId, int appWidgetId, String subject) {
        if (appWidgetId <= 0) {
            return;
        }
        Intent intent = ActivityIntents.create(AppWidgetsService.class);
        intent.setAction(ACTION_CLICK);
        // The data URI makes each widget and subject a distinct intent for PendingIntent matching,
        // which ignores extras; without it, all subjects of one widget would share a PendingIntent
        // and the subject set last would win.
        intent.setData(Uri.parse("widget://" + appWidgetId + "/" + subject));
        intent.putExtra(EXTRA_SUBJECT, subject);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The request code is the widget id; FLAG_UPDATE_CURRENT refreshes the extras of a
        // matching PendingIntent.
        PendingIntent pi = PendingIntent.getService(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(viewId, pi);
    }
}
