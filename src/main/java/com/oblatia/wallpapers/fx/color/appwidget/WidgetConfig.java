/*
 * Holds one widget's display settings and persists them through the sorm library to a per-widget
 * SharedPreferences file, widget_<id>; id 0 serves as the template for new widgets. forWidgetId
 * returns a cached instance built from the saved file, from a copy of the template with its size
 * fields cleared, or from resource defaults. save and saveAsDefault write the fields plus an
 * initialized marker, and deleteConfig drops the cache entry and the file. afterLoad and
 * beforeSave convert between the stored modelName and the WidgetModel object.
 */
package com.oblatia.wallpapers.fx.color.appwidget;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.Gravity;

import com.pelmetix.lib.utils.ApiLevel;

import java.io.File;

import com.oblatia.wallpapers.fx.color.free.R;

import tiny.lib.misc.AppContext;
import tiny.lib.misc.App;
import tiny.lib.sorm.PrefsReader;
import tiny.lib.sorm.PrefsWriter;

import unnamed.SormEntity;
import unnamed.SormIgnore;

@SormEntity(autoFields = true)
public class WidgetConfig extends tiny.lib.sorm.SormObject {

    public String typeface;

    public boolean showConditionIcon;
    public boolean showConditionText;
    public boolean showForecastDate;
    public boolean showMinMax;

    public int gravity;

    public int clockTextColor;
    public int dateTextSize;
    public int clockTextSize;

    public int otherTextColor;
    public int weatherTextSize;

    public String bgType;
    public int bgTint;

    public int wMinW;
    public int wMinH;
    public int wMaxW;
    public int wMaxH;

    public int hostType;

    public int showAlarm;
    public boolean showBattery;
    public boolean showWind;
    public int infoTextSize;
    public int iconPack;

    @SormIgnore
    public WidgetModel model;

    /**
     * Set by forWidgetId to the cache key; save uses it to choose which file to write.
     */
    @SormIgnore
    public int appWidgetId;

    private String modelName;

    /**
     * Holds one instance per widget id for the whole process, and every forWidgetId caller shares
     * and mutates that same object.
     */
    private static final SparseArray<WidgetConfig> configCache = new SparseArray<WidgetConfig>();

    private static final String PREF_NAME = "widget_%s";

    private static String prefName(int id) {
        // Negative ids map to the template file; for example, -1 gives widget_0.
        if (id < 0) {
            id = 0;
        }
        return String.format(PREF_NAME, id);
    }

    private static final String KEY_INITIALIZED = "initialized";

    public final void loadDefaults() {
        final Resources res = AppContext.getResources();

        modelName = res.getString(R.string.default_widget_model);
        gravity = Gravity.CENTER;

        typeface = res.getString(R.string.default_widget_typeface);

        // The condition icon and the condition text share one default flag.
        showConditionIcon = showConditionText = res.getBoolean(R.bool.default_show_condition);
        showMinMax = res.getBoolean(R.bool.default_show_min_max);
        showForecastDate = res.getBoolean(R.bool.default_show_forecast_date);

        clockTextColor = res.getColor(R.color.default_clock_text_color);
        clockTextSize = res.getInteger(R.integer.default_clock_text_size);
        dateTextSize = res.getInteger(R.integer.default_date_text_size);

        otherTextColor = res.getColor(R.color.default_other_text_color);
        weatherTextSize = res.getInteger(R.integer.default_weather_text_size);

        bgTint = res.getColor(R.color.default_bg_tint);
        bgType = res.getString(R.string.default_widget_bg_type);

        showAlarm = res.getInteger(R.integer.default_show_alarm);
        showBattery = res.getBoolean(R.bool.default_show_battery);
        showWind = res.getBoolean(R.bool.default_show_wind);
        infoTextSize = res.getInteger(R.integer.default_info_text_size);
        iconPack = res.getInteger(R.integer.default_icon_pack);

        // afterLoad turns the default model name into a WidgetModel, so model is set even when no
        // saved file exists.
        afterLoad();
    }

    public WidgetConfig() {
    }

    @Override
    protected final void afterLoad() {
        model = WidgetModel.fromName(modelName);
    }

    @Override
    protected final void beforeSave() {
        // model must be set before saving; a null model makes this throw NullPointerException.
        modelName = model.name;
    }

    public static WidgetConfig forWidgetId(int widgetId) {
        if (widgetId < 0) {
            widgetId = 0;
        }
        WidgetConfig c = configCache.get(widgetId);
        if (c == null) {
            SharedPreferences prefs = AppContext.getContext().getSharedPreferences(prefName(widgetId), 0);

            // Without the initialized marker the file counts as empty, and prefs is nulled so that
            // nothing is read from it.
            if (!prefs.contains(KEY_INITIALIZED)) {
                if (widgetId > 0) {
                    // create config based on defaults
                    c = new WidgetConfig();
                    // A new widget copies the template (id 0, which this call may load first). Its
                    // size range and host category are then reset, because the template's values
                    // belong to whichever widget was saved as default.
                    forWidgetId(0).copyTo(c);

                    c.wMaxH = 0;
                    c.wMaxW = 0;
                    c.wMinH = 0;
                    c.wMinW = 0;
                    c.hostType = -1;
                }
                prefs = null;
            }

            if (c == null) {
                // load from prefs or defaults if no prefs exist
                c = new WidgetConfig();
                // Resource defaults are loaded first, and the file's stored values are then read
                // over them.
                c.loadDefaults();
                if (prefs != null) {
                    c.load(new PrefsReader(prefs, ""));
                }
            }

            c.appWidgetId = widgetId;
            configCache.put(widgetId, c);
        }

        return c;
    }

    private void saveToPrefs(int widgetId) {
        if (widgetId < 0) {
            widgetId = 0;
        }

        final SharedPreferences prefs = AppContext.getContext().getSharedPreferences(prefName(widgetId), 0);
        final SharedPreferences.Editor e = prefs.edit();

        store(new PrefsWriter(e, ""));
        // The marker is how forWidgetId tells a saved file from a missing or empty one.
        e.putBoolean(KEY_INITIALIZED, true);
        // apply writes asynchronously where available; older APIs fall back to a synchronous
        // commit.
        if (ApiLevel.supportsApply) {
            e.apply();
        } else {
            e.commit();
        }

        // Saving under another id (saveAsDefault from a real widget) also refreshes the cached
        // template with a copy of this config, so the next new widget starts from these values.
        if (widgetId != appWidgetId) {
            //saving a template
            WidgetConfig c = configCache.get(widgetId);
            if (c == null) {
                c = (WidgetConfig) copy();
                configCache.put(widgetId, c);
            } else {
                copyTo(c);
            }
        }
    }

    public final void save() {
        saveToPrefs(appWidgetId);
    }

    /**
     * Makes this instance the one every reader of the widget gets from forWidgetId.
     */
    public final void notifyChanged() {
        configCache.put(appWidgetId, this);
    }

    public final void saveAsDefault() {
        saveToPrefs(0);
    }

    public static void deleteConfig(int widgetId) {
        if (widgetId < 0) {
            widgetId = 0;
        }
        configCache.remove(widgetId);

        // The template file for id 0 is never deleted; only real widget ids lose their file.
        if (widgetId > 0) {
            final File dataDir = new File(App.getContext().getApplicationInfo().dataDir);
            if (dataDir != null) {
                // The path is built by hand as <dataDir>/shared_prefs/widget_<id>.xml, the
                // location where SharedPreferences keeps its files.
                final File prefs = new File(new File(dataDir, "shared_prefs"), prefName(widgetId) + ".xml");
                if (prefs.exists()) {
                    prefs.delete();
                }
            }
        }
    }
}
