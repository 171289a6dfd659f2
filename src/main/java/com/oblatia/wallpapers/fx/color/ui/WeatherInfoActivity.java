/*
 * Shows the current weather for one location on a single screen and keeps it in step with the
 * weather store. onCreate picks an icon pack from the launching widget's config or the app
 * setting, wires the provider spinner, condition grid, overflow menu, indicator bitmaps and ads,
 * and queues a refresh when the stored data is stale. updateViews reads WeatherStore.getCurrent()
 * and fills every view from it, and it runs again on resume and on bus events that onResume
 * registers and onPause drops. Back presses and flagged activity starts go through the ad helper
 * first, and static helpers let outside action objects reach the private super calls.
 */
package com.oblatia.wallpapers.fx.color.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblatia.preference.LocationPickerDialog;
import com.oblatia.preference.LocationPreference;
import com.oblatia.wallpapers.base.App;
import com.oblatia.wallpapers.base.LocationSource;
import com.oblatia.wallpapers.fx.color.app.FxColorAppHost;
import com.oblatia.wallpapers.fx.color.appwidget.AppWidgetsService;
import com.oblatia.wallpapers.fx.color.appwidget.WidgetConfig;
import com.oblatia.wallpapers.fx.color.free.R;
import com.oblatia.wallpapers.fx.color.widgets.CompatHorizontalScrollView;
import com.oblatia.wallpapers.fx.color.widgets.FixedGrid;
import com.oblatia.wallpapers.fx.color.widgets.ForecastItemLayout;
import com.oblatia.wallpapers.fx.color.widgets.WeatherGraph;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import tiny.lib.misc.utils.IntentUtils;
import tiny.lib.misc.utils.StringUtils;

import unnamed.ActivityListener;
import unnamed.BaseActivity;
import unnamed.WelcomeDialogBuilder;
import unnamed.WidgetRefresher;
import unnamed.DateFormats;
import unnamed.WidgetSettingsIntents;
import unnamed.WidgetListAdapter;
import unnamed.WeatherIcons;
import unnamed.WeatherDismissListener;
import unnamed.NotificationPromptDialog;
import unnamed.WeatherTimeTickReceiver;
import unnamed.BackPressedAction;
import unnamed.StartForResultAction;
import unnamed.WidgetChoiceListener;
import unnamed.WeatherRefreshTask;
import unnamed.ViewsUpdateTask;
import unnamed.ProviderAdapter;
import unnamed.ConditionSpecsAdapter;
import unnamed.TextFormatter;
import unnamed.IndicatorBitmaps;
import unnamed.AdHelper;
import unnamed.ForecastBrief;
import unnamed.ForecastDay;
import unnamed.DayWeather;
import unnamed.WeatherStore;
import unnamed.TextMeasure;
import unnamed.WeatherProvider;
import unnamed.UiHandler;
import unnamed.ViewBinding;
import unnamed.LayoutBinding;
import unnamed.EventBus;
import unnamed.ContextListener;
import unnamed.GpsFix;
import unnamed.UiUtils;
import unnamed.OverflowMenuHelper;
import unnamed.PreferenceListener;

/**
 * Fields marked with ViewBinding come from the layout named here, and onCreate uses them right
 * after super.onCreate returns, so they must be bound by then.
 */
@LayoutBinding(layout = "R.layout.weather_info_activity")
public class WeatherInfoActivity extends BaseActivity implements AdapterView.OnItemSelectedListener,
        ActivityListener, ContextListener, PreferenceListener {

    /**
     * onCreate compares this against the launching intent's data; on a match, and only if the
     * notification setting has never been stored, a prompt dialog is shown.
     */
    public static final Uri NOTIFICATION_URI = Uri.parse("hb-color:from-notification");

    @ViewBinding(id = "R.id.ad_container")
    private ViewGroup adContainer;

    @ViewBinding(id = "R.id.last_updated")
    private TextView vLastUpdated;

    @ViewBinding(id = "R.id.graph_container")
    private View vGraphContainer;

    @ViewBinding(id = "R.id.temp_min")
    private TextView vTempMin;

    @ViewBinding(id = "R.id.temp_cur")
    private TextView vTempCur;

    @ViewBinding(id = "R.id.temp_feels_like")
    private TextView vTempFeelsLike;

    @ViewBinding(id = "R.id.label_feels_like")
    private TextView vLabelFeelsLike;

    @ViewBinding(id = "R.id.temp_max")
    private TextView vTempMax;

    @ViewBinding(id = "R.id.condition_icon")
    private ImageView vConditionIcon;

    @ViewBinding(id = "R.id.condition_text")
    private TextView vConditionText;

    @ViewBinding(id = "R.id.condition_description")
    private TextView vConditionDescription;

    @ViewBinding(id = "R.id.condition_specs")
    private FixedGrid vConditionSpecs;

    @ViewBinding(id = "R.id.today_tonight_container")
    private View vTodayTonightContainer;

    @ViewBinding(id = "R.id.datetime_details")
    private TextView vDatetimeDetails;

    @ViewBinding(id = "R.id.forecast_container")
    private ViewGroup vForecastContainer;
    @ViewBinding(id = "R.id.forecast_container_divider")
    private View vForecastContainerDivider;

    @ViewBinding(id = "R.id.forecast_scroller")
    private CompatHorizontalScrollView vForecastScroller;

    @ViewBinding(id = "R.id.weather_provider")
    private Spinner vWeatherProvider;

    @ViewBinding(id = "R.id.weather_provider_copyright")
    private TextView vWeatherProviderCopyright;

    @ViewBinding(id = "R.id.row1")
    private View vRow1;
    @ViewBinding(id = "R.id.row1_title")
    private TextView vRow1Title;
    @ViewBinding(id = "R.id.row1_cond")
    private TextView vRow1Condition;

    @ViewBinding(id = "R.id.row2")
    private View vRow2;
    @ViewBinding(id = "R.id.row2_title")
    private TextView vRow2Title;
    @ViewBinding(id = "R.id.row2_cond")
    private TextView vRow2Condition;

    @ViewBinding(id = "R.id.row3")
    private View vRow3;
    @ViewBinding(id = "R.id.row3_title")
    private TextView vRow3Title;
    @ViewBinding(id = "R.id.row3_cond")
    private TextView vRow3Condition;

    @ViewBinding(id = "R.id.last_updated_bottom")
    private TextView vLastUpdatedBottom;

    @ViewBinding(id = "R.id.more_weather_online", clickable = true)
    private TextView vMoreWeatherOnline;

    @ViewBinding(id = "R.id.graph")
    private WeatherGraph vGraph;

    @ViewBinding(id = "R.id.location_name")
    private TextView vLocationName;
    @ViewBinding(id = "R.id.location_name2")
    private TextView vLocationName2;

    /**
     * While WeatherStore reports an update in progress, updateRefreshButton makes this view
     * unclickable and spins it; otherwise onClick treats it as a manual refresh.
     */
    @ViewBinding(id = "R.id.menu_refresh", clickable = true)
    private View menuRefresh;

    @ViewBinding(id = "R.id.menu_location", clickable = true)
    private View menuLocation;

    @ViewBinding(id = "R.id.menu_overflow", clickable = true)
    private View menuOverflow;

    @ViewBinding(id = "R.id.high_indicator")
    private ImageView vHighIndicator;

    @ViewBinding(id = "R.id.low_indicator")
    private ImageView vLowIndicator;

    /**
     * The order matters, because onCreate reads the styled result by index as radius 0, dx 1, dy 2
     * and color 3.
     */
    private static final int[] TEXT_SHADOW_ATTRS = { //
            android.R.attr.shadowRadius, android.R.attr.shadowDx, //
            android.R.attr.shadowDy, android.R.attr.shadowColor
    };

    /**
     * bindForecastRow indexes row titles as [type][position], so a type must be 0 to 5. A position
     * past a set's length hides that row: type 4 has two titles, so the third row is hidden.
     */
    private static final int[][] FORECAST_PERIODS = { //
            { R.string.morning, R.string.day, R.string.evening, //
                    R.string.night }, //
            { R.string.day, R.string.evening, R.string.night, //
                    R.string.tomorrow }, //
            { R.string.evening, R.string.night, R.string.tomorrow }, //
            { R.string.night, R.string.morning, R.string.day, //
                    R.string.evening }, //
            { R.string.day, R.string.evening }, //
            { R.string.evening, R.string.tomorrow }
    };

    private OverflowMenuHelper overflowMenu;

    private AdHelper adHelper;

    private ConditionSpecsAdapter conditionSpecsAdapter;
    private ProviderAdapter providerAdapter;

    /**
     * Single instances hold this activity. Each later post re-queues the same object, so
     * refreshTask and viewsUpdateTask always name one known Runnable.
     */
    private BroadcastReceiver timeTickReceiver = new WeatherTimeTickReceiver(this);
    private Runnable refreshTask = new WeatherRefreshTask(this);
    private Runnable viewsUpdateTask = new ViewsUpdateTask(this);

    /**
     * Set once in onCreate. Used for forecast items and the main condition icon.
     */
    private int iconPack;

    /**
     * Provider id mirrored to cfg_weather_provider. onItemSelected compares the spinner item id
     * with it, so adapter item ids double as provider ids.
     */
    private int weatherProvider;

    /**
     * appWidgetId from the launching intent. 0 means no widget, and that value decides which
     * widget-settings menu items remain.
     */
    private int widgetId;
    /**
     * Set by startActivity so that onUserLeaveHint does not finish the activity when the activity
     * itself launched the next screen. It is cleared after one use.
     */
    private boolean launchingActivity;
    /**
     * Last value read by updateViews, null when the store has nothing. updateDateTime and the
     * online-forecast link use it instead of the placeholder.
     */
    private DayWeather weather;

    /**
     * These static entry points forward to private instance methods, so objects that only hold an
     * activity reference can trigger them.
     */
    public static void refreshViews(WeatherInfoActivity activity) {
        activity.updateViews();
    }

    public static void refreshDateTime(WeatherInfoActivity activity) {
        activity.updateDateTime();
    }

    public static void openWidgetSettings(WeatherInfoActivity activity, int widgetId) {
        activity.showWidgetSettings(widgetId);
    }

    /**
     * Goes straight to the super call, skipping the interstitial check in the overridden
     * startActivityForResult, so a deferred start does not pass through the ad path again.
     */
    public static void startActivityForResultDirect(WeatherInfoActivity activity, Intent intent,
            int requestCode) {
        activity.superStartActivityForResult(intent, requestCode);
    }

    // falls back to finishing when the default back handling fails
    public static void handleBackPressed(WeatherInfoActivity activity) {
        try {
            activity.superOnBackPressed();
        } catch (Exception e) {
            activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A result of 0 means the activity was not opened for a widget, and the global icon-pack
        // setting is used instead.
        widgetId = getIntExtra("appWidgetId");
        if (widgetId != 0) {
            WidgetConfig winf = WidgetConfig.forWidgetId(widgetId);
            iconPack = winf.iconPack;
        } else {
            iconPack = FxColorAppHost.getInstance().getInt(R.string.cfg_forecastIconPack,
                    R.integer.def_forecastIconPack);
        }

        DayWeather weatherInfo = WeatherStore.getCurrent();

        // With no stored weather, lastUpdate is 0, so the elapsed time is huge and a refresh is
        // always queued.
        long lastUpdate = weatherInfo == null ? 0 : weatherInfo.lastUpdate;

        // load anyway if older than 2/3
        if (System.currentTimeMillis() - lastUpdate > (int) (FxColorAppHost.getInstance().getUpdateInterval() / 1000) * 2000 / 3) {
            // The threshold is two thirds of the update interval. For an interval of 3,600,000:
            // 3,600,000 / 1000 = 3600, then 3600 * 2000 / 3 = 2,400,000. Data older than that gets
            // a refresh 500 later.
            UiHandler.postDelayed(refreshTask, 500);
        }

        weatherProvider = FxColorAppHost.getInstance().getInt(R.string.cfg_weather_provider,
                R.integer.def_weather_provider);

        providerAdapter = new ProviderAdapter(this);
        vWeatherProvider.setAdapter(providerAdapter);
        vWeatherProvider.setOnItemSelectedListener(this);
        // weatherProvider is already set here. If the spinner reports the stored provider's item,
        // the equality check in onItemSelected stops a second refresh.
        vWeatherProvider.setSelection(providerAdapter.getPosition(weatherProvider));

        vConditionSpecs.setColumns(3);
        conditionSpecsAdapter = new ConditionSpecsAdapter(this);
        vConditionSpecs.setAdapter(conditionSpecsAdapter);

        overflowMenu = new OverflowMenuHelper(this, menuOverflow);
        overflowMenu.setListener(this);

        int minWidth = UiUtils.dp(220);
        overflowMenu.setMinWidth(minWidth);

        /*
         * Indicator bitmaps
         */

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // Indicators are sized from the width of a "0" in the max-temperature font. For example,
        // 20 px gives (int) 15.0 = 15 px.
        float textWidth = TextMeasure.measureWidth("0", vTempMax);
        int size = (int) (textWidth * 0.75f);

        // Any shadow attribute the style leaves out falls back to 0. The array is recycled only
        // after both bitmaps have read it.
        TypedArray attributes = getTheme().obtainStyledAttributes(R.style.TextShadow,
                TEXT_SHADOW_ATTRS);

        Bitmap bmp = IndicatorBitmaps.create(R.string.high_indicator, //
                size, //
                vTempMax.getCurrentTextColor(), metrics, //
                attributes.getFloat(0, 0), attributes.getFloat(1, 0), //
                attributes.getFloat(2, 0), attributes.getColor(3, 0));
        vHighIndicator.setImageBitmap(bmp);

        bmp = IndicatorBitmaps.create(R.string.low_indicator, size, //
                vTempMin.getCurrentTextColor(), metrics, //
                attributes.getFloat(0, 0), attributes.getFloat(1, 0), //
                attributes.getFloat(2, 0), attributes.getColor(3, 0));
        vLowIndicator.setImageBitmap(bmp);

        attributes.recycle();

        // Ad units are set before attach, which places the banner in adContainer.
        adHelper = new AdHelper(menuOverflow, this);
        adHelper.setAdUnits(R.string.ad_weather_info_banner_id,
                R.string.ad_weather_info_interstitial_id)
                .attach(adContainer);

        if (App.getInstance().isFirstLaunch()) {
            WelcomeDialogBuilder docsBuilder = new WelcomeDialogBuilder(this);
            Dialog dialog = docsBuilder.create();
            dialog.setOnDismissListener(new WeatherDismissListener(this));
            dialog.show();
        }

        Intent intent = getIntent();
        // contains checks whether the key was ever stored. A user who already chose on or off is
        // not prompted again.
        if (NOTIFICATION_URI.equals(intent.getData())
                && !FxColorAppHost.getInstance().contains(R.string.cfg_weather_notification)) {
            new NotificationPromptDialog(this, this).show();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only a change from the stored provider is saved and triggers a refresh. The long item id
        // is narrowed to int.
        if (id != weatherProvider) {
            weatherProvider = (int) id;
            FxColorAppHost.getInstance().putInt(R.string.cfg_weather_provider, weatherProvider);
            refreshWeather();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The refresh button state is restored before the views are filled, so an update that
        // started while paused shows its spinning state.
        adHelper.resume();
        adHelper.loadBanner();

        updateRefreshButton();
        updateViews();

        // Registration here and removal in onPause mean bus events and clock ticks only reach the
        // activity while it is in the foreground.
        EventBus.register(this, "weather.updating");
        EventBus.register(this, "weather.updated");
        EventBus.register(this, LocationPreference.EVENT_LOCATION);
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    protected void onPause() {
        // Undoes the onResume registrations before super.onPause.
        EventBus.unregister(this);
        unregisterReceiver(timeTickReceiver);
        super.onPause();

        adHelper.pause();
    }

    @Override
    protected void onDestroy() {
        adHelper.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        trackEvent("back");
        // The real back navigation waits for the action passed to the ad helper, so it may run
        // after an interstitial instead of at once.
        adHelper.runAfterInterstitial(new BackPressedAction(this));
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Only intents the ad helper flags are deferred. All others start at once.
        if (AdHelper.shouldShowInterstitial(intent)) {
            adHelper.runAfterInterstitial(new StartForResultAction(this, intent, requestCode));
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        launchingActivity = true;
        super.startActivity(intent);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        // Leaving by the user's own action, such as Home, ends the activity. Leaving because this
        // activity launched something clears the flag instead.
        if (!launchingActivity) {
            finish();
        } else {
            launchingActivity = false;
        }
    }

    private void updateDateTime() {
        if (weather != null) {
            // Removing the device offset and adding the location's offset turns the clock into the
            // location's wall time. With a device offset of +2 h and a location offset of -5 h,
            // the shown time is now minus 7 h.
            long time = System.currentTimeMillis() - DayWeather.getDeviceTzOffset();
            // offset to local time
            time += weather.tzOffset;

            String strDate = TextFormatter.formatDate(time);
            String strTime = DateFormats.getInstance().formatTime(FxColorAppHost.getInstance().getTimeFormat(), time);
            strDate = strDate + " \u2022 " + strTime;

            vDatetimeDetails.setText(strDate);
        }
    }

    private void updateViews() {
        // The field is updated even when the store is empty. Later clicks then see null, not stale
        // data.
        DayWeather weatherInfo = WeatherStore.getCurrent();

        this.weather = weatherInfo;

        if (weatherInfo == null) {
            // The placeholder only fills in a location name and the device time zone. Its other
            // fields stay at their defaults.
            weatherInfo = new DayWeather();
            weatherInfo.locationName = LocationSource.getInstance().getCurrentLocation().getSource();
            weatherInfo.tzOffset = DayWeather.getDeviceTzOffset();
        }

        // Rounding is decided once for current, min and max, so all three share one format.
        boolean roundAllTemps = TextFormatter.needsRounding(//
                weatherInfo.temp, weatherInfo.tempMin, weatherInfo.tempMax);

        vTempCur.setText(TextFormatter.formatTemp(weatherInfo.temp, roundAllTemps));
        vTempMin.setText(TextFormatter.formatTemp(weatherInfo.tempMin, roundAllTemps));
        vTempMax.setText(TextFormatter.formatTemp(weatherInfo.tempMax, roundAllTemps));

        // Both feels-like labels are cleared when there is no value, so text from an earlier
        // update does not linger.
        if (weatherInfo.tempFeel != null) {
            vTempFeelsLike.setText(TextFormatter.formatFeelsLikeTemp(weatherInfo.tempFeel));
            vLabelFeelsLike.setText(weatherInfo.tempFeelTitle);
        } else {
            vTempFeelsLike.setText(null);
            vLabelFeelsLike.setText(null);
        }

        vConditionText.setText(weatherInfo.conditionText);
        vLocationName.setText(weatherInfo.getLocationName());
        vLocationName2.setText(vLocationName.getText());

        // graph
        vGraph.setWeather(weatherInfo, weatherInfo.getGraphData());
        // The whole graph container is hidden when the graph reports nothing to draw.
        vGraphContainer.setVisibility(vGraph.hasGraph() ? View.VISIBLE : View.GONE);

        // forecast
        ForecastDay[] forecast = weatherInfo.getForecast();
        // With fewer than three days, the whole strip and its divider are hidden.
        if (forecast != null && forecast.length >= 3) {
            vForecastScroller.setVisibility(View.VISIBLE);
            vForecastContainerDivider.setVisibility(View.VISIBLE);

            int forecastIdx = 0;
            int childCount = vForecastContainer.getChildCount();
            // Only ForecastItemLayout children are counted. Each is hidden, then shown again if a
            // day is left for it. With 5 days and 7 such children, the first 5 are bound and the
            // last 2 stay hidden.
            for (int i = 0; i < childCount; i++) {
                View child = vForecastContainer.getChildAt(i);
                if (!(child instanceof ForecastItemLayout)) {
                    continue;
                }
                child.setVisibility(View.GONE);
                if (forecastIdx >= forecast.length) {
                    continue;
                }
                child.setVisibility(View.VISIBLE);
                ((ForecastItemLayout) child).bind(forecast[forecastIdx],
                        weatherInfo.getTimeZone(), iconPack);
                forecastIdx++;
            }
        } else {
            vForecastScroller.setVisibility(View.GONE);
            vForecastContainerDivider.setVisibility(View.GONE);
        }

        vLastUpdated.setText(TextFormatter.formatDate(weatherInfo.lastUpdate));

        vConditionIcon.setImageResource(WeatherIcons
                .iconFor(weatherInfo.condition, iconPack));

        // date and time
        updateDateTime();

        // The details text follows the unit setting. An empty string for that unit hides the view.
        String description = FxColorAppHost.getInstance().isMetric() ? weatherInfo.detailsMetric
                : weatherInfo.detailsImperial;
        if (StringUtils.isEmpty(description)) {
            vConditionDescription.setVisibility(View.GONE);
        } else {
            vConditionDescription.setText(description);
            vConditionDescription.setVisibility(View.VISIBLE);
        }

        if (weatherInfo.hasBrief()) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(weatherInfo.getTimeZone());

            // The period type is worked out in the location's own time zone, not the device's.
            int todayIdx = ForecastBrief.typeFor(cal);

            // index of the first brief matching today, or the array length if none does
            int first;
            // If no brief matches, first ends at the array length and getBrief is asked for
            // indexes past the end.
            for (first = 0; first < weatherInfo.brief.length; first++) {
                if (weatherInfo.brief[first] != null
                        && weatherInfo.brief[first].type == todayIdx) {
                    break;
                }
            }

            ForecastBrief today = null, tonight = null, tomorrow = null;
            int type = todayIdx;
            // For this provider, the first two briefs are used whatever their type, the titles
            // follow the first brief's normalized type, and tomorrow stays null.
            if ("aw".equals(weatherInfo.provider)) {
                today = weatherInfo.getBrief(0);
                tonight = weatherInfo.getBrief(1);
                type = ForecastBrief.normalizeType(today.type);
            } else {
                today = weatherInfo.getBrief(0 + first);
                tonight = weatherInfo.getBrief(1 + first);
                tomorrow = weatherInfo.getBrief(2 + first);
            }

            // Each row hides itself when its brief is missing. The container is shown when at
            // least one brief exists.
            if (today != null || tonight != null || tomorrow != null) {
                boolean showFullCondition = roundAllTemps || //
                        TextFormatter.briefsNeedRounding(today, tonight, tomorrow);
                bindForecastRow(vRow1, vRow1Title, vRow1Condition,
                        type, 0, today, showFullCondition);
                bindForecastRow(vRow2, vRow2Title, vRow2Condition,
                        type, 1, tonight, showFullCondition);
                bindForecastRow(vRow3, vRow3Title, vRow3Condition,
                        type, 2, tomorrow, showFullCondition);
                vTodayTonightContainer.setVisibility(View.VISIBLE);
            } else {
                vTodayTonightContainer.setVisibility(View.GONE);
            }
        } else {
            vTodayTonightContainer.setVisibility(View.GONE);
        }

        conditionSpecsAdapter.setWeather(weatherInfo);

        vLastUpdatedBottom.setText(getString(R.string.last_update,
                TextFormatter.formatDate(weatherInfo.lastUpdate)));

        // Credits the provider chosen in the spinner, which can differ from the provider that
        // produced the stored data.
        vWeatherProviderCopyright.setText(getString(R.string.forecast_powered_by,
                providerAdapter.getName(weatherProvider)));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private static void bindForecastRow(View row, TextView vTitle, TextView vCondition,
            int type, int position, ForecastBrief brief, boolean fullCondition) {
        // A row is hidden for a missing or empty brief, or when the period set for this type has
        // no title at that position.
        if (brief == null || brief.isEmpty() || position >= FORECAST_PERIODS[type].length) {
            row.setVisibility(View.GONE);
        } else {
            vTitle.setText(FORECAST_PERIODS[type][position]);
            vCondition.setText(TextFormatter.formatBrief(brief, fullCondition));
            row.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onEvent(String event, Object... args) {
        // A location event whose first argument is this activity is ignored. onLocationPicked
        // posts such an event and schedules its own update, so this avoids a second one.
        if ("weather.updating".equals(event)) {
            updateRefreshButton();
        } else if ("weather.updated".equals(event)) {
            updateViews();
        } else if (LocationPreference.EVENT_LOCATION.equals(event) && //
                (args == null || args.length == 0 || args[0] != this)) {
            scheduleViewsUpdate();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The context menu is only used to build the overflow menu. It is inflated and trimmed,
        // handed to the helper, then cleared so the platform has no items of its own to show.
        if (v == menuOverflow) {
            getMenuInflater().inflate(R.menu.weather_info_activity, menu);

            // determine which widget settings to remove
            AppWidgetManager wmgr = AppWidgetManager.getInstance(this);
            int otherWidget[] = AppWidgetsService.getWidgetIds(wmgr);
            boolean hasOthers = false;
            // hasOthers becomes true as soon as any installed widget id differs from this
            // activity's widgetId.
            for (int i = 0; !hasOthers && i < otherWidget.length; i++) {
                if (otherWidget[i] == widgetId) {
                    continue;
                }
                hasOthers = true;
            }
            // With ids {5} and widgetId 5, only "widget settings" stays. With ids {5} and widgetId
            // 0, only "other widgets" stays. With no widgets and widgetId 0, both are removed.
            if (!hasOthers) {
                menu.removeItem(R.id.other_widgets_settings);
            }
            if (hasOthers || widgetId == 0) {
                menu.removeItem(R.id.widget_settings);
            }

            MenuItem nmi = menu.findItem(R.id.weather_notification);
            // The check mark reflects the stored setting, so the toggle in onMenuItemClick flips
            // the saved value.
            nmi.setChecked(FxColorAppHost.getInstance().getBoolean(
                    R.string.cfg_weather_notification,
                    R.bool.def_weather_notification));

            overflowMenu.setMenu(menu);

            menu.clear();
        } else {
            super.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the options menu can still be called up.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu key opens the custom overflow instead, and returning false keeps the system
        // options menu from appearing.
        overflowMenu.show();
        return false;
    }

    @Override
    public final boolean onMenuItemClick(int id, MenuItem item) {
        if (id == R.id.widget_settings) {
            // Passing 0 makes showWidgetSettings fall back to the widget that opened this
            // activity.
            showWidgetSettings(0);
        } else if (id == R.id.other_widgets_settings) {
            AppWidgetManager wmgr = AppWidgetManager.getInstance(this);
            int otherWidget[] = AppWidgetsService.getWidgetIds(wmgr);

            // Every installed widget is listed, the current one included. With exactly one, its
            // settings open directly without a dialog.
            List<WidgetConfig> widgets = new ArrayList<WidgetConfig>();
            for (int widgetId : otherWidget) {
                widgets.add(WidgetConfig.forWidgetId(widgetId));
            }
            if (widgets.size() == 1) {
                showWidgetSettings(widgets.get(0).appWidgetId);
            } else {
                // The list is reversed, then the widget that opened the activity is moved to the
                // top. Removal depends on how WidgetConfig defines equality.
                Collections.reverse(widgets);
                if (widgetId != 0) { // promote current widget
                    WidgetConfig winfo = WidgetConfig.forWidgetId(widgetId);
                    widgets.remove(winfo);
                    widgets.add(0, winfo);
                }

                WidgetListAdapter wca = new WidgetListAdapter(widgets);
                new AlertDialog.Builder(this) //
                        .setTitle(R.string.widget_settings_label) //
                        .setSingleChoiceItems(wca, -1, //
                                new WidgetChoiceListener(this, wca)) //
                        .create().show();
            }
        } else if (id == R.id.unit_settings) {
            startActivity(IntentUtils.createIntentFor(UnitsAndCommonSettingsActivity.class));
        } else if (id == R.id.weather_notification) {
            // The new value is the opposite of the item's current check state. WidgetRefresher is
            // then asked to refresh so the change takes effect.
            boolean on = !item.isChecked();
            FxColorAppHost.getInstance().putBoolean(R.string.cfg_weather_notification, on);
            WidgetRefresher.refresh();
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == menuRefresh) {
            refreshWeather();
        } else if (v == menuLocation) {
            // The picker opens at the stored location, or the default when none is set, and
            // reports back through onLocationPicked.
            LocationPickerDialog locPicker = new LocationPickerDialog(this, null);
            locPicker.setTitle(R.string.pref_location_title);
            locPicker.setListener(this);
            locPicker.showFor(new GpsFix(FxColorAppHost.getInstance().getStringOrDefault(
                    R.string.cfg_location, R.string.def_location)));
        } else if (v == menuOverflow) {
            overflowMenu.show();
        } else if (v == vMoreWeatherOnline) {
            Uri uri = null;

            WeatherProvider prov = WeatherStore.getProvider();
            DayWeather curWeather = this.weather;
            if (curWeather != null) {
                // The stored forecast URL is used only when it was produced by the provider now
                // selected. Otherwise the provider's website is opened.
                if (StringUtils.equalsNullSafe(curWeather.provider, prov.getId())) {
                    String url = curWeather.forecastUrl;
                    if (!StringUtils.isEmpty(url)) {
                        uri = Uri.parse(url);
                    }
                }
            }

            if (uri == null) {
                uri = prov.getWebsiteUri();
            }

            if (uri != null) {
                trackEvent("more");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Any exception while starting the viewer is swallowed, for example when no app
                // can handle the link.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        } else {
            super.onClick(v);
        }
    }

    private void showWidgetSettings(int widgetId) {
        // An id of 0 or less falls back to the launching widget, which may itself be 0 when not
        // opened from a widget.
        int wid = widgetId <= 0 ? this.widgetId : widgetId;
        trackEvent("widget settings");
        startActivity(WidgetSettingsIntents.forWidget(wid));
    }

    @Override
    public final void onLocationPicked(LocationPickerDialog dlg, boolean ok) {
        if (ok) {
            // The location is saved before the event is posted, so listeners reading cfg_location
            // see the new value. Passing this lets onEvent skip its own post.
            FxColorAppHost.getInstance().putString(R.string.cfg_location,
                    dlg.getLocationRequest().serialize());
            EventBus.post(LocationPreference.EVENT_LOCATION, this);
            scheduleViewsUpdate();
        }
    }

    private void refreshWeather() {
        trackEvent("update");
        // The refresh is posted instead of run directly, so it runs later on the UI handler and
        // not inside the click or selection callback.
        UiHandler.post(refreshTask);
    }

    private void scheduleViewsUpdate() {
        // Updates are delayed by 100, and every caller posts the same Runnable.
        UiHandler.postDelayed(viewsUpdateTask, 100);
    }

    private void updateRefreshButton() {
        if (WeatherStore.isUpdating()) {
            menuRefresh.setClickable(false);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.clockwise_rot);
            menuRefresh.startAnimation(anim);
        } else {
            menuRefresh.setClickable(true);
            menuRefresh.clearAnimation();
        }
    }

    /**
     * Private bridge to the platform start, used by startActivityForResultDirect to skip the ad
     * check.
     */
    private void superStartActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Private bridge used by handleBackPressed, which finishes the activity if this call throws.
     */
    private void superOnBackPressed() {
        super.onBackPressed();
    }

}
