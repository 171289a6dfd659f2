/*
 * Lets the user configure a home-screen widget, with a live preview above a preference list.
 * onCreate checks the widget id and sizes the preview frame. onResume copies the widget's
 * WidgetConfig into the preferences and shows only the items the chosen model supports. Each
 * change marks the settings as changed and posts refreshTask to rebuild the preview from a copy of
 * the config. Leaving by back, add or the home key writes the preference values back into the
 * config, saves it and requests a widget update; cancel skips all of that. A weather event,
 * registered only while resumed, also triggers a refresh.
 */
package com.oblatia.wallpapers.fx.color.ui;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.pelmetix.lib.preference.EnumPreference;
import com.pelmetix.lib.preference.ExpandablePreferenceCategory;
import com.pelmetix.lib.preference.InlineSliderPreference;
import com.pelmetix.lib.utils.ApiLevel;
import com.pelmetix.lib.utils.DisplayUtils;
import com.pelmetix.widgets.preference.ColorPickerSwatchesPreference;
import com.pelmetix.widgets.preference.GravityPreference;
import com.oblatia.wallpapers.base.App;
import com.oblatia.wallpapers.fx.color.appwidget.AppWidgetsService;
import com.oblatia.wallpapers.fx.color.appwidget.BaseWidgetProvider;
import com.oblatia.wallpapers.fx.color.appwidget.WidgetConfig;
import com.oblatia.wallpapers.fx.color.appwidget.WidgetModel;
import com.oblatia.wallpapers.fx.color.appwidget.prefs.ApplicationPreference;
import com.oblatia.wallpapers.fx.color.appwidget.prefs.DateFormatPreference;
import com.oblatia.wallpapers.fx.color.appwidget.prefs.TypefacePreference;
import com.oblatia.wallpapers.fx.color.appwidget.prefs.WidgetBg2Preference;
import com.oblatia.wallpapers.fx.color.appwidget.prefs.WidgetModelPreviewPreference;
import com.oblatia.wallpapers.fx.color.free.R;
import com.oblatia.wallpapers.fx.color.widgets.ListBgDrawer;

import java.text.SimpleDateFormat;
import java.util.Date;

import tiny.lib.misc.app.ExPreferenceActivity;
import tiny.lib.misc.utils.StringUtils;

import unnamed.WelcomeDialogBuilder;
import unnamed.WidgetView;
import unnamed.WidgetManagerFactory;
import unnamed.ColorConstants;
import unnamed.SettingsDismissListener;
import unnamed.RefreshRunnable;
import unnamed.ModelChangeRunnable;
import unnamed.ResetConfirmDialog;
import unnamed.PrefBinding;
import unnamed.ViewBinding;
import unnamed.LayoutBinding;
import unnamed.PrefsXmlBinding;
import unnamed.EventBus;
import unnamed.ContextListener;
import unnamed.PreferenceHost;

/**
 * Preferences and views are bound from the annotated resource names, so each field below must
 * match a key in the preference XML or an id in the layout.
 */
@LayoutBinding(value = "R.layout.appwidget_settings_activity")
@PrefsXmlBinding(value = "R.xml.widget_prefs", namespace = "fx.color")
public class AppWidgetSettingsActivity extends ExPreferenceActivity implements AbsListView.OnScrollListener, AdapterView.OnItemSelectedListener, ContextListener, PreferenceHost {
    /**
     * Class simple name, kept as a log tag.
     */
    private static final String tag = AppWidgetSettingsActivity.class.getSimpleName();
    @PrefBinding(value = "R.string.cfg_widgetGravity")
    public GravityPreference prefGravity;
    @PrefBinding(value = "R.string.cfg_widgetLayout")
    WidgetModelPreviewPreference prefWidgetModel;
    @PrefBinding(value = "R.string.cfg_widgetBg")
    WidgetBg2Preference prefBg;
    @PrefBinding(value = "R.string.cfg_location")
    Preference prefLocation;
    @PrefBinding(value = "R.string.cfg_timeFormat")
    EnumPreference prefTimeFormat;
    @PrefBinding(value = "R.string.cfg_degreeMode")
    EnumPreference prefDegreeMode;
    @PrefBinding(value = "R.string.cfg_windSpeedUnits")
    EnumPreference prefWindSpeedUnits;
    @PrefBinding(value = "R.string.cfg_pressureUnits")
    EnumPreference prefPressureUnits;
    @PrefBinding(value = "R.string.cfg_clockTypeface")
    TypefacePreference prefTypeface;
    @PrefBinding(value = "R.string.cfg_dateFormat")
    DateFormatPreference prefDateFormat;
    @PrefBinding(value = "R.string.cfg_clockTextColor")
    ColorPickerSwatchesPreference prefClockTextColor;
    @PrefBinding(value = "R.string.cfg_otherTextColor")
    ColorPickerSwatchesPreference prefOtherTextColor;
    @PrefBinding(value = "R.string.cfg_clockTextSize")
    InlineSliderPreference prefClockTextSize;
    @PrefBinding(value = "R.string.cfg_dateTextSize")
    InlineSliderPreference prefDateTextSize;
    @PrefBinding(value = "R.string.cfg_weatherTextSize")
    InlineSliderPreference prefWeatherTextSize;
    @PrefBinding(value = "R.string.cfg_infoTextSize")
    InlineSliderPreference prefInfoTextSize;
    @PrefBinding(value = "R.string.cfg_showConditionIcon")
    CheckBoxPreference prefShowConditionIcon;
    @PrefBinding(value = "R.string.cfg_showConditionText")
    CheckBoxPreference prefShowConditionText;
    @PrefBinding(value = "R.string.cfg_showMinMax")
    CheckBoxPreference prefShowMinMax;
    @PrefBinding(value = "R.string.cfg_showForecastDate")
    CheckBoxPreference prefShowForecastDate;
    @PrefBinding(value = "R.string.cfg_show_alarm")
    EnumPreference prefShowAlarm;
    @PrefBinding(value = "R.string.cfg_showBattery")
    CheckBoxPreference prefShowBattery;
    @PrefBinding(value = "R.string.cfg_showWind")
    CheckBoxPreference prefShowWind;
    @PrefBinding(value = "R.string.cfg_dateApp")
    ApplicationPreference prefDateApp;
    @PrefBinding(value = "R.string.cfg_clockApp")
    ApplicationPreference prefClockApp;
    @PrefBinding(value = "R.string.cfg_weatherApp")
    ApplicationPreference prefWeatherApp;
    @PrefBinding(value = "R.string.cfg_widgetIconPack")
    EnumPreference prefIconPack;

    @PrefBinding(value = "R.string.cfg_cat_units")
    ExpandablePreferenceCategory prefCatUnits;
    @PrefBinding(value = "R.string.cfg_cat_widget_settings")
    ExpandablePreferenceCategory prefCatWidgetSettings;

    @ViewBinding(value = "R.id.widget_preview_frame")
    public FrameLayout widgetFrame;
    @ViewBinding(value = "R.id.widget_scale_frame")
    private View widgetScaleFrame;
    @ViewBinding(value = "R.id.widget_frame_container")
    private View widgetFrameContainer;
    @ViewBinding(value = "android.R.id.list")
    ListView lv;
    @ViewBinding(value = "R.id.list_background")
    ListBgDrawer listBackground;
    @ViewBinding(value = "R.id.cancel")
    private Button btnCancel;
    @ViewBinding(value = "R.id.add")
    private Button btnAdd;
    @ViewBinding(value = "R.id.bottom_bar")
    private View bottomBar;

    /**
     * Preview view; applyWidgetSize sets it to null after clearing the frame.
     */
    public WidgetView widgetView;
    /**
     * Provider helper picked from the widget's provider component; it applies the defaults for new
     * widgets.
     */
    public BaseWidgetProvider widgetManager;

    private int appWidgetId;
    private Intent resultIntent;
    private WidgetConfig widgetSettings;
    /**
     * True unless the launching intent says the widget already exists; it decides defaults, the
     * location item, the bottom bar and the add action.
     */
    private boolean newWidget;
    /**
     * Set only by the cancel action, so that finishWithResult skips saving.
     */
    private boolean cancelled;
    /**
     * Set by a change to any persistent preference; finishWithResult uses it to choose the id
     * array sent to AppWidgetsService.
     */
    private boolean changed;
    /**
     * Number of preferences that reported busy and have not yet reported done; the wallpaper stays
     * hidden while it is above zero.
     */
    private int busyCount;
    /**
     * Provider info kept from onCreate, so that applyWidgetSize(null) on a configuration change
     * can reuse it.
     */
    private AppWidgetProviderInfo providerInfo;
    /**
     * Shared preview refresh; it is posted on widgetFrame after changes and run directly after
     * resizing or on weather events.
     */
    private Runnable refreshTask = new RefreshRunnable(this);
    /**
     * Becomes true only after loadPrefsFromConfig. Until then the preferences hold no config
     * values, so saving is skipped.
     */
    private boolean settingsLoaded = false;

    @Override
    public final void onPreferenceBusy(Preference p, boolean busy) {
        // These seven preferences never change the busy count or the wallpaper flag.
        boolean discard = p == prefGravity || p == prefTimeFormat || p == prefDegreeMode || p == prefWindSpeedUnits
                || p == prefPressureUnits || p == prefIconPack || p == prefShowAlarm;
        if (discard) {
            return;
        }

        if (busy) {
            ++busyCount;
            setShowWallpaper(false);
        } else {
            // Example: two busy reports give a count of 2 and hide the wallpaper. One done leaves
            // 1 and it stays hidden. The second done reaches 0 and shows it again. An extra done
            // is clamped back to 0.
            --busyCount;
            if (busyCount < 0) {
                busyCount = 0;
            }
            if (busyCount <= 0) {
                setShowWallpaper(true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appWidgetId = getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID);

        // create the result intent
        resultIntent = new Intent();
        resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // The intent extra is negated, so an intent that doesn't set it to true is treated as a
        // new widget.
        newWidget = !getBooleanExtra("widget_exists");

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(appWidgetId);

        // If the id is invalid or no provider info exists for it, the activity returns CANCELED
        // and stops before any field below is set.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID || info == null) {
            setResult(RESULT_CANCELED, resultIntent);
            finish();
            return;
        }
        widgetSettings = WidgetConfig.forWidgetId(appWidgetId);

        // Once the id is valid, the result defaults to OK, so any finish that does not set it
        // again reports OK.
        setResult(RESULT_OK, resultIntent);

        widgetManager = WidgetManagerFactory.forProvider(info.provider);
        if (newWidget) {
            widgetManager.applyDefaults(widgetSettings);
        }
        // The location item stays only for a new widget whose default model shows temperature.
        if (!newWidget || !widgetSettings.model.hasTemp) {
            removePreference(prefLocation);
        }

        prefClockTextColor.setSwatches(ColorConstants.SWATCHES);
        prefOtherTextColor.setSwatches(ColorConstants.SWATCHES);

        lv.setOnScrollListener(this);

        // With an action bar, add and cancel come from the menu. An existing widget needs no add
        // button. In both cases the bottom bar is hidden.
        if (ApiLevel.hasActionBar || !newWidget) {
            bottomBar.setVisibility(View.GONE);
        }

        if (ApiLevel.hasActionBar) {
            getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_black));
        }

        applyWidgetSize(info);

        if (App.getInstance().shouldShowWelcome()) {
            WelcomeDialogBuilder b = new WelcomeDialogBuilder(this);
            Dialog dlg = b.create();
            // The dismiss listener gets this activity so that it can act on the settings screen
            // once the welcome dialog closes.
            dlg.setOnDismissListener(new SettingsDismissListener(this));
            dlg.show();
        }
    }

    @Override
    public void onNothingSelected(AdapterView arg0) {
    }

    @Override
    public void onItemSelected(AdapterView arg0, View arg1, int arg2, long arg3) {
        // The null preference and value skip the changed flag and every branch, so this only posts
        // the preview refresh.
        onPreferenceChange(null, null);
    }

    /**
     * scale the preview widget frame to fit the bounds
     *
     * @param info optional informations about widget
     */
    private void applyWidgetSize(AppWidgetProviderInfo info) {
        // The old preview is removed before resizing; the refresh at the end builds it again.
        widgetFrame.removeAllViews();
        widgetView = null;
        if (info != null) {
            providerInfo = info;
        } else {
            info = providerInfo;
        }
        DisplayMetrics metrics = DisplayUtils.getMetrics();

        // Sizes here are in dp: the provider's minimum pixel size divided by density, then
        // normalized by WidgetModel.
        int w = WidgetModel.normalizeSize((int) (info.minWidth / metrics.density));
        int h = WidgetModel.normalizeSize((int) (info.minHeight / metrics.density));
        boolean port = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // When the config holds real size options, they replace the provider minimum. Portrait
        // uses the minimum width and maximum height, landscape the maximum width and minimum
        // height.
        if (ApiLevel.hasWidgetSizeOptions && widgetSettings.wMinW > 0 && widgetSettings.wMaxW > 0) {
            w = port ? widgetSettings.wMinW : widgetSettings.wMaxW;
            h = port ? widgetSettings.wMaxH : widgetSettings.wMinH;
        }

        int pw = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, w, metrics);
        int ph = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, h, metrics);
        // The preview may use at most 40% of the screen height and 95% of its width.
        int maxh = (int) (0.4f * metrics.heightPixels);
        int maxw = (int) (0.95f * metrics.widthPixels);

        //make space for the scaling layout
        float scale = 1;
        if (ApiLevel.canScaleViews) {
            float rw = (pw / (float) maxw);
            float rh = (ph / (float) maxh);
            if (rw > 1 || rh > 1) {
                // Shrinks by the larger overflow ratio, but never below 0.8. Example at density 2
                // on 1080x1920: 560x440 dp gives 1120x880 px, maxw 1026, maxh 768, rw≈1.09,
                // rh≈1.146, so scale is max(0.8, 0.873) = 0.873.
                scale = Math.max(0.8f, 1f / Math.max(rw, rh));
            }

            widgetScaleFrame.setScaleX(scale);
            widgetScaleFrame.setScaleY(scale);
        }

        // The frame is clamped to the bounds whether or not view scaling is available.
        int frameW = Math.min(pw, maxw);
        int frameH = Math.min(ph, maxh);

        FrameLayout.LayoutParams container = (FrameLayout.LayoutParams) widgetFrame.getLayoutParams();
        container.width = frameW;
        container.height = frameH;

        FrameLayout.LayoutParams scaleFrame = (FrameLayout.LayoutParams) widgetScaleFrame.getLayoutParams();
        if (scale < 1) {
            // Scaling keeps the layout height, so negative top and bottom margins of half the lost
            // height pull the gaps in. Continuing the example: 768 × 0.127 × 0.5 gives about 48,
            // so both margins are -48.
            int wanted = (int) (frameH * (1f - scale) * 0.5f);
            scaleFrame.bottomMargin = scaleFrame.topMargin = -wanted;
        } else {
            scaleFrame.bottomMargin = scaleFrame.topMargin = 0;
        }

        // The model list is loaded for the dp size, not the pixel size.
        prefWidgetModel.loadModels(w, h);

        refreshTask.run();
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {
        // Any change of scroll state calls the static reset on the background preference.
        WidgetBg2Preference.reset();
    }

    @Override
    public void onScroll(AbsListView arg0, int first, int visible, int total) {
        int offsetTop = 0;
        // While the first row is visible, the list background starts at that row's bottom edge,
        // for example a 300 px row at top -120 gives 180. Once the first row has scrolled out, the
        // offset is 0.
        if (first == 0) {
            View firstChild = lv.getChildAt(0);
            offsetTop = (firstChild != null) ? firstChild.getHeight() + firstChild.getTop() : 0;
        }
        listBackground.setTopOffset(offsetTop);
    }

    /**
     * Hide settings items which aren't needed due to model constraints
     */
    private void updateSettingsVisibility() {
        // Each item is shown only if the current model has the feature it controls. Text size for
        // info shows for alarm, battery or wind. The model chooser shows only when other models
        // exist.
        WidgetModel ic = prefWidgetModel.getModel();

        prefCatWidgetSettings.beginUpdate()
                .showIf(prefTypeface, ic.hasClock)
                .showIf(prefClockTextColor, ic.hasClock)
                .showIf(prefClockTextSize, ic.hasClock)
                .showIf(prefDateTextSize, ic.hasDate | ic.hasForecast())
                .showIf(prefWeatherTextSize, ic.hasLocation | ic.hasTemp | ic.hasForecast())
                .showIf(prefShowConditionIcon, ic.hasConditionIcon)
                .showIf(prefIconPack, ic.hasConditionIcon || ic.hasForecast())
                .showIf(prefShowConditionText, ic.hasTemp)
                .showIf(prefShowMinMax, ic.hasMinMax)
                .showIf(prefShowForecastDate, ic.hasForecast())
                .showIf(prefShowAlarm, ic.hasAlarm)
                .showIf(prefShowBattery, ic.hasBattery)
                .showIf(prefShowWind, ic.hasWind)
                .showIf(prefGravity, ic.hasGravity())
                .showIf(prefInfoTextSize, ic.hasAlarm || ic.hasBattery || ic.hasWind)
                .showIf(prefWidgetModel, prefWidgetModel.hasOtherModels())
                .apply();
        // The gravity mode comes from the current model, which may differ from the saved one after
        // the user picks another model.
        prefGravity.setGravityMode(ic.gravityMode);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Swatch layouts and the preview are rebuilt for the new orientation; exceptions from this
        // are caught and ignored.
        try {
            prefClockTextColor.refreshLayout();
            prefOtherTextColor.refreshLayout();
            applyWidgetSize(null);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The config is loaded into the preferences on every resume, then the time preview and
        // item visibility follow from those values.
        loadPrefsFromConfig();
        updateTimePreview(-1);
        updateSettingsVisibility();

        // Weather events reach onEvent only between this call and onPause.
        EventBus.register(this, "weather.updated");
    }

    @Override
    protected void onPause() {
        EventBus.unregister(this);
        super.onPause();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving with the home key also commits the settings, the same way as back.
        finishWithResult();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    private void finishWithResult() {
        // The cancelled path writes nothing; the others copy the preference values into the
        // config, save it and notify listeners.
        if (!cancelled) {
            saveSettings();

            widgetSettings.save();
            widgetSettings.notifyChanged();

            // If any persistent preference changed, an empty id array is passed; otherwise only
            // this widget's id.
            AppWidgetsService.sendUpdate(changed ? new int[0] : new int[]{appWidgetId});
            String model = prefWidgetModel.getModelName();
            if (model != null) {
                App.getInstance().trackEvent(this, "model-choose", model);
            }
            setResult(RESULT_OK, resultIntent);
        } else {
            setResult(RESULT_CANCELED, resultIntent);
        }
        finish();
    }

    @Override
    protected final void onBindPreferences() {
        attachListeners(this);
    }

    /**
     * Called whenever a preference changes its value.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only persistent preferences mark the settings as changed; a spinner passes none.
        if (preference != null && preference.isPersistent()) {
            changed = true;
        }

        if (preference == prefTimeFormat) {
            // For the time format preference the new value must be an Integer mode.
            updateTimePreview(((Integer) newValue).intValue());
        } else if (preference == prefOtherTextColor) {
        } else if (preference == prefWidgetModel) {
            // Picking the model that is already selected ends here, without a model change or a
            // refresh.
            if (StringUtils.equalsNullSafe(prefWidgetModel.getModelName(), (String) newValue)) {
                return true;
            }
            // Both runnables are posted on the same view, so the model change runs before the
            // refresh posted below.
            widgetFrame.post(new ModelChangeRunnable(this));
        }

        widgetFrame.post(refreshTask);
        return true;
    }

    /**
     * Updates the previews for the time format.
     *
     * @param newMode time formatting mode, or a negative value to use the
     *                current preference value
     */
    private void updateTimePreview(int newMode) {
        if (newMode < 0) {
            newMode = prefTimeFormat.getEnumValue();
        }
        // Mode 1 means 24-hour, and mode 2 turns on the AM/PM suffix. Example at 14:05: mode 1
        // gives "", "14", ":05". Other modes give the locale's marker, "2", ":05".
        boolean is24Hr = newMode == 1;

        Date now = new Date();
        String ampm = is24Hr ? "" : new SimpleDateFormat("a").format(now);
        String hour = new SimpleDateFormat(is24Hr ? "HH" : "h").format(now);
        String min = new SimpleDateFormat(":mm").format(now);

        prefTypeface.setPreviewText(ampm, hour, min);
        prefTypeface.setAmPmSuffix(newMode == 2);
    }

    private void loadPrefsFromConfig() {
        // The model is set first so that the other values apply to it; the gravity mode is then
        // set before the gravity value.
        prefWidgetModel.setModel(widgetSettings.model);

        prefTypeface.setTypefaceName(widgetSettings.typeface);
        prefShowAlarm.setEnumValue(widgetSettings.showAlarm);

        prefShowConditionIcon.setChecked(widgetSettings.showConditionIcon);
        prefShowConditionText.setChecked(widgetSettings.showConditionText);
        prefShowMinMax.setChecked(widgetSettings.showMinMax);
        prefShowForecastDate.setChecked(widgetSettings.showForecastDate);
        prefShowBattery.setChecked(widgetSettings.showBattery);
        prefShowWind.setChecked(widgetSettings.showWind);

        prefClockTextColor.setColor(widgetSettings.clockTextColor);
        prefClockTextSize.setSliderValue(widgetSettings.clockTextSize);
        prefDateTextSize.setSliderValue(widgetSettings.dateTextSize);
        prefOtherTextColor.setColor(widgetSettings.otherTextColor);
        prefWeatherTextSize.setSliderValue(widgetSettings.weatherTextSize);
        prefInfoTextSize.setSliderValue(widgetSettings.infoTextSize);
        prefBg.select(widgetSettings.bgType, widgetSettings.bgTint);
        prefIconPack.setEnumValue(widgetSettings.iconPack);
        prefGravity.setGravityMode(widgetSettings.model.gravityMode);
        prefGravity.setGravity(widgetSettings.gravity);
        settingsLoaded = true;
    }

    private void saveSettings() {
        // Prevents writing unloaded preference values into the widget's config when finishing
        // before the first onResume.
        if (!settingsLoaded) {
            return;
        }
        saveSettings(widgetSettings);
    }

    /**
     * Writes the values the preferences show into widgetSettings (the widget's config, or a copy
     * for the preview).
     */
    private void saveSettings(WidgetConfig widgetSettings) {
        // Each field copied here is also loaded by loadPrefsFromConfig; a new setting needs a line
        // in both.
        widgetSettings.model = prefWidgetModel.getModel();

        widgetSettings.typeface = prefTypeface.getTypefaceName();
        widgetSettings.showConditionIcon = prefShowConditionIcon.isChecked();
        widgetSettings.showConditionText = prefShowConditionText.isChecked();
        widgetSettings.showMinMax = prefShowMinMax.isChecked();
        widgetSettings.showForecastDate = prefShowForecastDate.isChecked();
        widgetSettings.showBattery = prefShowBattery.isChecked();
        widgetSettings.showWind = prefShowWind.isChecked();
        widgetSettings.showAlarm = prefShowAlarm.getEnumValue();
        widgetSettings.clockTextColor = prefClockTextColor.getColor();
        widgetSettings.clockTextSize = prefClockTextSize.getSliderValue();
        widgetSettings.dateTextSize = prefDateTextSize.getSliderValue();
        widgetSettings.otherTextColor = prefOtherTextColor.getColor();
        widgetSettings.weatherTextSize = prefWeatherTextSize.getSliderValue();
        widgetSettings.infoTextSize = prefInfoTextSize.getSliderValue();
        widgetSettings.bgType = prefBg.getSelectedKey();
        widgetSettings.bgTint = prefBg.getSelectedValue();
        widgetSettings.gravity = prefGravity.getGravity();
        widgetSettings.iconPack = prefIconPack.getEnumValue();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret;
        if (ApiLevel.hasActionBar) {
            MenuInflater mi = getMenuInflater();
            mi.inflate(R.menu.appwidget_settings_actions, menu);

            // The cancel menu item is always hidden, and add is hidden when the widget already
            // exists.
            menu.findItem(R.id.cancel).setVisible(false);
            if (!newWidget) {
                menu.findItem(R.id.add).setVisible(false);
            }
            ret = true;
        } else {
            ret = super.onCreateOptionsMenu(menu);
        }
        return ret;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled, even ids that handleAction ignores.
        handleAction(item.getItemId());
        return true;
    }

    private void handleAction(int id) {
        if (id == R.id.add) {
            setResult(RESULT_OK, resultIntent);
            finishWithResult();
        } else if (id == R.id.cancel) {
            // The flag must be set before finishWithResult, which reads it to skip saving.
            cancelled = true;
            setResult(RESULT_CANCELED, resultIntent);
            finishWithResult();
        } else if (id == R.id.reset) {
            // Reset only asks for confirmation here; this activity is passed twice to the dialog.
            new ResetConfirmDialog(this, this, R.string.reset, R.string.confirm_widget_reset).show();
        }
    }

    private void setShowWallpaper(boolean show) {
        Window w = getWindow();
        if (w != null) {
            // The mask limits the change to the wallpaper flag, so the window's other flags stay
            // as they are.
            w.setFlags(show ? WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER : 0, WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        }
    }

    @Override
    public void onClick(View v) {
        // Bottom-bar buttons share the ids of the menu actions, so the same handler serves both.
        handleAction(v.getId());
        super.onClick(v);
    }

    @Override
    public final void onEvent(String event, Object... params) {
        if ("weather.updated".equals(event)) {
            // Unlike preference changes, this runs the refresh at once instead of posting it.
            refreshTask.run();
        }
    }

    /**
     * Gives the live config object itself, not a copy.
     */
    public static WidgetConfig getWidgetSettings(AppWidgetSettingsActivity a) { return a.widgetSettings; }

    /**
     * A copy of the widget's config holding the values the screen shows, for the preview; it
     * wires no taps (id 0).
     */
    public static WidgetConfig getPreviewConfig(AppWidgetSettingsActivity a) {
        // Returns null when onCreate stopped before loading a config. Before the preferences are
        // loaded, the copy keeps the saved values.
        if (a.widgetSettings == null) {
            return null;
        }
        WidgetConfig c = (WidgetConfig) a.widgetSettings.copy();
        if (a.settingsLoaded) {
            a.saveSettings(c);
        }
        c.appWidgetId = 0;
        return c;
    }

    public static void refreshSettingsVisibility(AppWidgetSettingsActivity a) { a.updateSettingsVisibility(); }

    /**
     * Shows the values of the widget's config again, e.g. after a reset.
     */
    public static void reloadSettings(AppWidgetSettingsActivity a) {
        a.loadPrefsFromConfig();
        a.updateTimePreview(-1);
        a.updateSettingsVisibility();
        // Repeats the onResume steps without registering for events, then posts a preview refresh.
        a.widgetFrame.post(a.refreshTask);
    }
}
