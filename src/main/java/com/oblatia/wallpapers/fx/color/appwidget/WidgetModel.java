/*
 * Describes one widget layout: its name, layout and title resources, grid size in cells, minimum
 * and preview sizes in dp, text scales, and which elements it shows. Instances come from
 * WidgetModelRegistry through fromName and findModels. setGridLayout converts cell counts to dp
 * using a table built once from dimension resources. The static methods iconResFor and descResFor
 * map a weather condition bit code to a drawable or a string, using the same order of precedence.
 */
package com.oblatia.wallpapers.fx.color.appwidget;

import android.content.res.Resources;

import com.pelmetix.lib.utils.DisplayUtils;
import com.oblatia.wallpapers.fx.color.free.R;
import com.oblatia.weather.WeatherConditionNames;

import java.util.List;

import tiny.lib.misc.AppContext;

import unnamed.SormEntity;
import unnamed.SormIgnore;

@SormEntity(autoFields = true)
public class WidgetModel extends tiny.lib.sorm.SormObject {

    public static final String CLOCK = "clock";
    public static final String WEATHER_2x1 = "weather";
    public static final String WEATHER_3x1 = "weather_3x1";
    public static final String WEATHER_CLOCK = "weather+clock";
    public static final String WEATHER_FORECAST_4x2 = "weather+forecast_4x2";
    public static final String FORECAST_4x1 = "forecast_4x1";

    /**
     * SUBJ_WEATHER and SUBJ_CLOCK use the same strings as the WEATHER_2x1 and CLOCK model names.
     */
    public static final String SUBJ_WEATHER = "weather";
    public static final String SUBJ_CLOCK = "clock";
    public static final String SUBJ_DATE = "date";

    @SormIgnore
    public final String name;

    @SormIgnore
    public final int layoutResId;

    @SormIgnore
    public final int titleResId;

    /**
     * Zero means the layout offers no gravity choice, which is what hasGravity tests.
     */
    @SormIgnore
    public final int gravityMode;

    public int gridWidth;
    public int gridHeight;

    public int minWidthDp;
    public int minHeightDp;

    public int previewHeight;

    public float locationTextScale = 1f;

    public float conditionTextScale = 1f;

    public float curTempTextScale = 2.3f;

    public float forecastDayOfWeekTextScale = 0.75f;

    public float minMaxTextScale = 0.5f;
    public float forecastDateTextScale = 0.5f;

    public boolean useLargeConditionIcon;

    /**
     * Zero means no forecast; hasForecast and hasContent both test this field.
     */
    public int forecastDays;

    public boolean hasTemp;
    public boolean hasMinMax;
    public boolean hasConditionIcon;
    public boolean hasLocation;
    public boolean hasDate;
    public boolean hasClock;
    public boolean hasAlarm;
    public boolean hasBattery;
    public boolean hasWind;

    /**
     * Dp sizes indexed by cell count: indexes 1 to 4 come from the 1- to 4-cell dimensions, and
     * index 0 also reads the one-cell dimension.
     */
    private static final int[] GRID_SIZE_DP;

    static {
        final Resources resources = AppContext.getResources();

        // getDimension returns pixels, so dividing by density gives dp; for example, 110 px at
        // density 1.5 truncates to 73 dp.
        final float scale = DisplayUtils.getDensity();

        GRID_SIZE_DP = new int[]{
                (int) ((resources.getDimension(R.dimen.widget_size_1_cell)) / scale),
                (int) (resources.getDimension(R.dimen.widget_size_1_cell) / scale),
                (int) (resources.getDimension(R.dimen.widget_size_2_cells) / scale),
                (int) (resources.getDimension(R.dimen.widget_size_3_cells) / scale),
                (int) (resources.getDimension(R.dimen.widget_size_4_cells) / scale)
        };

        // Index 0 has a floor of 72, so it can exceed index 1; toGridDp uses it only for the
        // preview height of one-cell layouts.
        GRID_SIZE_DP[0] = Math.max(72, GRID_SIZE_DP[0]);
    }

    private WidgetModel() {
        name = null;
        layoutResId = 0;
        titleResId = 0;
        gravityMode = 0;
    }

    WidgetModel(final String name, final int layoutResId, final int titleResId, final int gravityMode) {
        this.name = name;
        this.layoutResId = layoutResId;
        this.titleResId = titleResId;
        this.gravityMode = gravityMode;
    }

    public final boolean hasContent() {
        // Clock, date, alarm, battery, wind and min/max do not count as content, so a clock-only
        // model returns false here.
        return forecastDays > 0 || hasTemp || hasConditionIcon || hasLocation;
    }

    private static int toGridDp(final int num, final boolean max) {
        // Counts past the table are returned unchanged; for example, 5 cells gives 5, not a dp
        // size.
        if (num < GRID_SIZE_DP.length) {
            // With max set, a single cell reads index 0; for example, if one cell is 70 dp, the
            // preview gets 72.
            return GRID_SIZE_DP[max && num == 1 ? 0 : num];
        }
        return num;
    }

    //num of cells in layout
    public final void setGridLayout(final int gridWidth, final int gridHeight, final int maxWidthCells, final int maxHeightCells, final float maxHeightFactor) {
        this.gridWidth = gridWidth;
        this.gridHeight = gridHeight;

        minWidthDp = toGridDp(maxWidthCells, false);
        minHeightDp = toGridDp(maxHeightCells, false);
        // The preview height is the cell size scaled by maxHeightFactor and truncated; for
        // example, 2 cells of 146 dp at factor 1.5 gives 219.
        previewHeight = (int) (toGridDp(maxHeightCells, true) * maxHeightFactor);
    }

    //num of cells in layout
    public final void setGridSize(final int gridWidth, final int maxWidthCells) {
        // Shortcut for single-row layouts: one cell high with a preview factor of 1.
        setGridLayout(gridWidth, 1, maxWidthCells, 1, 1f);
    }

    public final boolean hasForecast() {
        return forecastDays > 0;
    }

    public final boolean hasGravity() {
        return gravityMode != 0;
    }

    public final boolean isTime() {
        // A model can be both a time widget and a weather widget, since these flags and hasContent
        // are independent.
        return hasClock || hasDate || hasAlarm;
    }

    public final boolean isWeather() {
        return hasContent();
    }

    public final boolean isBattery() {
        return hasBattery;
    }

    /**
     * Snaps a size in dp (e.g. a provider's minWidth) to the cell size it stands for, so it can
     * be compared with minWidthDp/minHeightDp; sizes beyond the table are returned unchanged.
     */
    public static int normalizeSize(final int dp) {
        // The scan runs from 4 cells down to 1 and never matches index 0; when two sizes lie
        // within 8 dp, the larger cell count wins. For example, with one cell at 70 dp, 75 snaps
        // to 70, while 80 stays 80.
        for (int n = GRID_SIZE_DP.length - 1; n >= 1; n--) {
            if (Math.abs(dp - GRID_SIZE_DP[n]) <= 8) {
                return GRID_SIZE_DP[n];
            }
        }
        return dp;
    }

    public static int iconResFor(final int wcode) {
        // Thunder, fog and frost take priority over every other flag, in that order; sun and night
        // are combined with the rain, snow and cloud flags only after those three.
        if (WeatherConditionNames.hasAny(wcode, WeatherConditionNames.THUNDER)) {
            return R.drawable.icon_thunderstorm;
        } else if (WeatherConditionNames.hasAny(wcode, WeatherConditionNames.FOG)) {
            return R.drawable.icon_fog;
        } else if (WeatherConditionNames.hasAny(wcode, WeatherConditionNames.FROST)) {
            return R.drawable.icon_freeze;
        } else {
            // Each flag is true when any bit of its mask is set in wcode.
            final boolean rain = WeatherConditionNames.hasAny(wcode, 224);
            final boolean snow = WeatherConditionNames.hasAny(wcode, 3584);
            final boolean clouds = WeatherConditionNames.hasAny(wcode, 14);

            if (WeatherConditionNames.hasAny(wcode, WeatherConditionNames.SUN)) {
                // With sun, rain outranks snow, so a code with both shows icon_sun_rain; there is
                // no combined sun icon.
                return rain ? R.drawable.icon_sun_rain : snow ? R.drawable.icon_sun_snow : clouds ? R.drawable.icon_sun_clouds : R.drawable.icon_sun;
            } else if (WeatherConditionNames.hasAny(wcode, WeatherConditionNames.NIGHT | WeatherConditionNames.STARS)) {
                // Both rain and snow are tested before either alone, so a code with both gets
                // the combined icon.
                return rain && snow ? R.drawable.icon_night_rain_snow : rain ? R.drawable.icon_night_rain : snow ? R.drawable.icon_night_snow : clouds ? R.drawable.icon_night_clouds : R.drawable.icon_night;
            } else {
                // With neither sun nor night the icon falls back to icon_clear when no flag is
                // set; for example, a code with only cloud bits gets icon_clouds.
                return rain && snow ? R.drawable.icon_rain_snow : rain ? R.drawable.icon_rain : snow ? R.drawable.icon_snow : clouds ? R.drawable.icon_clouds : R.drawable.icon_clear;
            }
        }
    }

    public static int descResFor(final int wcode) {
        // The branch order matches iconResFor, so the description returned for a code always
        // matches its icon.
        if (WeatherConditionNames.hasAny(wcode, WeatherConditionNames.THUNDER)) {
            return R.string.desc_thunderstorm;
        } else if (WeatherConditionNames.hasAny(wcode, WeatherConditionNames.FOG)) {
            return R.string.desc_fog;
        } else if (WeatherConditionNames.hasAny(wcode, WeatherConditionNames.FROST)) {
            return R.string.desc_freeze;
        } else {
            final boolean rain = WeatherConditionNames.hasAny(wcode, 224);
            final boolean snow = WeatherConditionNames.hasAny(wcode, 3584);
            final boolean clouds = WeatherConditionNames.hasAny(wcode, 14);

            if (WeatherConditionNames.hasAny(wcode, WeatherConditionNames.SUN)) {
                return rain ? R.string.desc_sun_rain : snow ? R.string.desc_sun_snow : clouds ? R.string.desc_sun_clouds : R.string.desc_sun;
            } else if (WeatherConditionNames.hasAny(wcode, WeatherConditionNames.NIGHT | WeatherConditionNames.STARS)) {
                return rain && snow ? R.string.desc_night_rain_snow : rain ? R.string.desc_night_rain : snow ? R.string.desc_night_snow : clouds ? R.string.desc_night_clouds : R.string.desc_night;
            } else {
                return rain && snow ? R.string.desc_rain_snow : rain ? R.string.desc_rain : snow ? R.string.desc_snow : clouds ? R.string.desc_clouds : R.string.desc_clear;
            }
        }
    }

    @Override
    public String toString() {
        return "WidgetModel(" + name + ")";
    }

    public static WidgetModel fromName(final String modelName) {
        // fromName and findModels both delegate to the single WidgetModelRegistry instance.
        return WidgetModelRegistry.INSTANCE.findByName(modelName);
    }

    public static List findModels(final int gridWidth, final int gridHeight) {
        return WidgetModelRegistry.INSTANCE.findForGrid(gridWidth, gridHeight);
    }
}
