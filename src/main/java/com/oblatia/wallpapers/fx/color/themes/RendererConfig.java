/*
 * Holds the wallpaper renderer's settings, read from FxColorAppHost preferences when constructed,
 * together with animated state: time-of-day factor, season, weather condition and the random
 * preset cycle. getBaseConfig returns this config with unpurchased features switched off, or null
 * in preview. onBaseAttached carries the animated state from this config into a freshly loaded
 * one, so that state survives a reload. advance either follows the clock, location and weather
 * service, or, in preview, steps through times, seasons and weather sets. updateRandomPreset
 * separately overwrites the color fields with presets from ColorPresets on a timer.
 */
package com.oblatia.wallpapers.fx.color.themes;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import com.oblatia.wallpapers.base.App;
import com.oblatia.wallpapers.base.LocationSource;
import com.oblatia.wallpapers.base.RendererConfigBase;
import com.oblatia.wallpapers.fx.color.app.FxColorAppHost;
import com.oblatia.wallpapers.fx.color.free.R;
import com.oblatia.wallpapers.utils.RenderSettings;
import com.oblatia.weather.WeatherConditionNames;
import com.oblatia.weather.WeatherInfo;
import com.oblatia.weather.WeatherService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import tiny.lib.misc.AppContext;

import tiny.lib.billing.BillingManager;
import tiny.lib.misc.utils.SettingsBase;
import tiny.lib.misc.utils.StringUtils;

import unnamed.Logger;
import unnamed.TypeDescription;
import unnamed.SolarCalculator;
import unnamed.ScrollMode;

@TypeDescription(hidden = true)
public class RendererConfig extends RendererConfigBase
{
	/**
	 * Sets how many updateView calls in advance each weather preview entry stays current, so a set
	 * of 6 entries lasts 12 calls.
	 */
	private static final int WEATHER_PREVIEW_TICKS = 2;

	/**
	 * Used as weatherAnimationPeriod when the animation period option is off; when the option is
	 * on, the period is -1.
	 */
	private static final int ENDLESS_ANIMATION_DURATION = 7;

	private static final String ASSETS_PREFIX = "assets://";

	/**
	 * Getting the shared list here parses the presets array as soon as this class initializes, so
	 * resources must be reachable at that point.
	 */
	private static final ColorPresets colorPresets = ColorPresets.getInstance();

	public String  texBg = "";
	public float   brightness;

	public float   contrast;
	public float   saturation;
	public boolean colorBlendEnabled;
	public int     colorBlendMode;
	public int     blendColor;
	public float   blendColorOpacity;

	public float   fadeBuffersDuration;

	public boolean uniformHue;
	public float   uniformHueSpeed;

	public boolean interactiveHue;
	public float   interactiveHueSpeed;

	public boolean randomPresets;
	public int     randomPresetsInterval;
	/**
	 * Holds the names of presets left out of the random cycle, filled from a ';'-separated
	 * setting.
	 */
	public final HashSet<String> randomPresetsDisabled = new HashSet<String>();

	public boolean seasons;
	public float   seasonsOpacity;

	public boolean timeOfDay;
	public float   timeOfDayOpacity;

	public boolean weather;


	public boolean weatherAuto;
	public int     weatherCondition;
	public long    weatherUpdateInterval;
	public float   weatherAnimationPeriod;

	/**
	 * The weather kind flags are read only when weather is on, so on a new object they otherwise
	 * stay false.
	 */
	private boolean weatherSun;

	private boolean weatherRain;

	private boolean weatherSnow;

	private boolean weatherClouds;

	private boolean weatherThunder;

	private boolean weatherFrost;

	private boolean weatherStars;

	private boolean weatherFog;

	/**
	 * Holds the preview weather sequence taken from weatherPreviewSets and a tick counter into it.
	 * The entry shown is at index / WEATHER_PREVIEW_TICKS.
	 */
	private int[] weatherPreviewAnimation;
	private int weatherPreviewAnimationIndex;

	private boolean forceScroll;
	private int     forceScrollNumScreens;

	final private SolarCalculator sunCalculator = new SolarCalculator();

	/**
	 * Holds the colorPresets index of the applied random preset, or null before the first pick.
	 * The next pick time is in elapsedRealtime milliseconds and starts at 0, so the first eligible
	 * call picks at once.
	 */
	private Integer    randomPresetCurrent;
	private long       randomPresetNextTime;

	public int   test;
	/**
	 * Ranges from 0 to 1 as set by updateTimeOfDay, and stays 1 when time of day is off. In
	 * preview, advance toggles it between 0 and 1.
	 */
	public float timeOfDayFactor = 1.0f;

	/**
	 * Ranges from 1 to 4 as set by updateSeasons or the preview cycle, and is 0 when seasons are
	 * off. seasonTime is the 0..1 fraction of the way through the current season.
	 */
	public int season = 0;
	public float seasonTime;

	/**
	 * Holds the shuffled preset indices still to be shown. updateRandomPreset takes them from the
	 * end and rebuilds the list once it is empty.
	 */
	private ArrayList<Integer> randomPresetsCycle = new ArrayList<Integer>();

	/**
	 * Maps presetKey(season, flag) to a preview weather sequence. The flag is matched against
	 * advance's nightKey, which is true when timeOfDayFactor < 0.1, and null stands for a feature
	 * that is off.
	 */
	static HashMap<String, int[]> weatherPreviewSets = new HashMap<String, int[]>();

	static private void putWeatherSet(Integer season, Boolean daytime, int... presets) {
		weatherPreviewSets.put(presetKey(season, daytime), presets);
	}

	static {
		SettingsBase.setScale(
				(float) AppContext.getResources().getInteger(R.integer.float_scale));

		// The sets keyed with a null season are what advance falls back to when a season/flag pair
		// has no entry of its own.
		putWeatherSet(null, null,
				1, 5, 69, 325, 261, 260
		);
		putWeatherSet(null, false,
				4, 5, 261, 325, 1
		);
		putWeatherSet(null, true,
				32768, 256, 260, 324
		);

		// winter
		putWeatherSet(1, false,
				1, 513, 515, 2056, 512, 4608
		);
		putWeatherSet(1, true,
				32768, 5120, 5124, 2
		);

		// spring
		putWeatherSet(2, false,
				4, 5, 261, 325, 1
		);
		putWeatherSet(2, true,
				32768, 256, 260, 324
		);

		// summer
		putWeatherSet(3, false,
				4, 5, 261, 325, 1
		);
		putWeatherSet(3, true,
				32768, 256, 260, 324
		);

		// autumn
		putWeatherSet(4, false,
				4, 5, 261, 325, 1
		);
		putWeatherSet(4, true,
				32768, 256, 260, 324
		);
	}
	private static final int WINTER = 1;
	private static final int SPRING = 2;
	private static final int SUMMER = 3;
	private static final int AUTUMN = 4;
	public RendererConfig()
	{
		super();

		loadPreferences();
	}

	/**
	 * load == true loads preferences here; reload() passes false and loads them itself.
	 */
	private RendererConfig(boolean load)
	{
		super();
		if (load) {
			loadPreferences();
		}
	}

	/**
	 * Builds keys by string concatenation, so (1, true) gives "1-true" and (null, null) gives
	 * "null-null", and null parts stay distinct from real values.
	 */
	private static String presetKey(Integer season, Boolean daytime)
	{
		return season + "-" + daytime;
	}

	/**
	 * Builds a throwaway config and runs loadPreferences on it, then tells the app component that
	 * the configuration changed.
	 */
	public static void reload()
	{
		new RendererConfig(false).loadPreferences();

		App.getComponent().onConfigChanged();
	}

	public static RendererConfig create()
	{
		return new RendererConfig(true);
	}

	/**
	 * Returns the texture to use instead of texBg when texBg can no longer be loaded (empty, an
	 * asset that is neither listed nor packaged, a file that is gone), after storing it as the
	 * background setting; null when texBg is fine.
	 */
	public static String checkTexture(String texBg, int texturesId, int defaultId)
	{
		final Context context = AppContext.getContext();
		boolean valid;

		if (StringUtils.isEmpty(texBg)) {
			valid = false;
		} else if (texBg.startsWith(ASSETS_PREFIX)) {
			valid = Arrays.asList(context.getResources().getStringArray(texturesId)).contains(texBg);
			if (!valid) {
				try {
					context.getAssets().open(texBg.substring(ASSETS_PREFIX.length())).close();
					valid = true;
				} catch (IOException e) {
					valid = false;
				}
			}
		} else if (texBg.startsWith("file://")) {
			valid = new File(Uri.parse(texBg).getPath()).isFile();
		} else if (texBg.startsWith("/")) {
			valid = new File(texBg).isFile();
		} else {
			// content:// and other sources are checked by the loader
			valid = true;
		}

		if (valid) {
			return null;
		}

		// When the default is itself the texture that failed, nothing is rewritten and null is
		// returned.
		final String replacement = context.getString(defaultId);
		if (StringUtils.equalsNullSafe(replacement, texBg)) {
			return null;
		}
		Logger.d("background %s is gone, using %s", texBg, replacement);
		// Persists the replacement so later preference loads read it instead of the missing
		// texture.
		FxColorAppHost.getInstance().putString(R.string.cfg_texBg, replacement);
		return replacement;
	}

	private void loadPreferences()
	{
		final FxColorAppHost config = FxColorAppHost.getInstance();

		texBg = config.getStringOrDefault(R.string.cfg_texBg , R.string.def_texBg);

		brightness = config.getFloat(R.string.cfg_brightness, R.integer.cfg_brightness_default);
		contrast = config.getFloat(R.string.cfg_contrast, R.integer.cfg_contrast_default);
		saturation = config.getFloat(R.string.cfg_saturation, R.integer.cfg_saturation_default);

		colorBlendEnabled = config.getBoolean(R.string.cfg_blend_enabled, R.bool.cfg_blend_enabled_default);
		colorBlendMode = config.getInt(R.string.cfg_blend_mode, R.integer.cfg_blend_mode_default);
		blendColor = config.getColor(R.string.cfg_blend_color, R.color.blend_color_default);
		blendColorOpacity = config.getFloat(R.string.cfg_blend_opacity, R.integer.cfg_blend_opacity_default);

		uniformHue = config.getBoolean(R.string.cfg_anim_uniform_hue, R.bool.cfg_anim_uniform_hue_default);
		uniformHueSpeed = config.getFloat(R.string.cfg_anim_uniform_hue_speed, R.integer.cfg_anim_uniform_hue_speed_default);

		interactiveHue = config.getBoolean(R.string.cfg_anim_interactive_hue, R.bool.cfg_anim_interactive_hue_default);
		interactiveHueSpeed = config.getFloat(R.string.cfg_anim_interactive_hue_speed, R.integer.cfg_anim_interactive_hue_speed_default);

		randomPresets = config.getBoolean(R.string.cfg_anim_random_presets, R.bool.cfg_anim_random_presets_default);
		randomPresetsInterval = config.getInt(R.string.cfg_anim_random_presets_interval, R.integer.cfg_anim_random_presets_interval_default);

		// The names are stored joined by ';', so "a;b" adds the two entries a and b.
		String presets = config.getStringOrDefault(R.string.cfg_anim_random_presets_disabled, 0);
		randomPresetsDisabled.clear();
		if (!StringUtils.isEmpty(presets)) {
			Collections.addAll(randomPresetsDisabled, presets.split(";"));
		}

		seasons = config.getBoolean(R.string.cfg_anim_seasons, R.bool.cfg_anim_seasons_default);
		seasonsOpacity = config.getFloat(R.string.cfg_anim_seasons_opacity, R.integer.cfg_anim_opacity_default);

		timeOfDay = config.getBoolean(R.string.cfg_anim_time, R.bool.cfg_anim_time_default);
		timeOfDayOpacity = config.getFloat(R.string.cfg_anim_time_opacity, R.integer.cfg_anim_opacity_default);

		weather = config.getBoolean(R.string.cfg_anim_weather, R.bool.cfg_anim_weather_default);

		forceScroll = config.getBoolean(R.string.cfg_bg_force_scroll, R.bool.cfg_bg_force_scroll_default);
		forceScrollNumScreens = config.getInt(R.string.cfg_bg_force_scroll_screens, R.integer.cfg_bg_force_scroll_screens_default);

		// The setting counts 10-minute steps, converted here to milliseconds: 3 gives 3 * 10 *
		// 60000 = 1,800,000 ms. The product is computed in int before it is widened to long.
		weatherUpdateInterval = config.getInt(R.string.cfg_weather_update_interval, R.integer.cfg_weather_update_interval_default) * 10 * 60000;

		if (weather) {
			weatherAnimationPeriod = (config.getBoolean(R.string.cfg_weather_animation_period, R.bool.cfg_weather_animation_period_default)
					? -1
					: ENDLESS_ANIMATION_DURATION);

			weatherAuto = config.getBoolean(R.string.cfg_weather_auto, R.bool.weather_auto_default);

			weatherSun = config.getBoolean(R.string.cfg_weather_sun, R.bool.cfg_weather_sun_default);
			weatherRain = config.getBoolean(R.string.cfg_weather_rain, R.bool.cfg_weather_rain_default);
			weatherSnow = config.getBoolean(R.string.cfg_weather_snow, R.bool.cfg_weather_snow_default);
			weatherClouds = config.getBoolean(R.string.cfg_weather_clouds, R.bool.cfg_weather_clouds_default);
			weatherThunder = config.getBoolean(R.string.cfg_weather_thunder, R.bool.cfg_weather_thunder_default);
			weatherFrost = config.getBoolean(R.string.cfg_weather_frost, R.bool.cfg_weather_frost_default);
			weatherStars = config.getBoolean(R.string.cfg_weather_stars, R.bool.cfg_weather_stars_default);
			weatherFog = config.getBoolean(R.string.cfg_weather_fog, R.bool.cfg_weather_fog_default);
		}

		FxColorAppHost.getInstance();
	}

	@Override
	public final ScrollMode getUpdatePolicy()
	{
		return ScrollMode.Always;
	}

	@Override
	public final RendererConfigBase getBaseConfig()
	{
		// The base config is this same object, so the feature switches below are turned off on it
		// directly.
		RendererConfig base = this;

		// Set before the preview check, so it takes effect in preview as well.
		base.fadeBuffersDuration = -1;

		if(isRenderingPreview) {
			return null;
		} else {
			// A full build or the all-features SKU skips every per-feature check. Otherwise, each
			// enabled feature whose own SKU is not purchased is switched off.
			boolean full = AppContext.getBoolean(R.bool.is_full_build);

			if (!full && BillingManager.isPurchasedResId(R.string.sku_all_features)) {
				full = true;
			}

			if (!full) {
				if (base.uniformHue && !BillingManager.isPurchasedResId(R.string.sku_uniform_hue)) {
					base.uniformHue = false;
				}
				if (base.interactiveHue && !BillingManager.isPurchasedResId(R.string.sku_interactive_hue)) {
					base.interactiveHue = false;
				}
				if (base.randomPresets && !BillingManager.isPurchasedResId(R.string.sku_random_presets)) {
					base.randomPresets = false;
				}
				if (base.seasons && !BillingManager.isPurchasedResId(R.string.sku_seasons)) {
					base.seasons = false;
				}
				if (base.timeOfDay && !BillingManager.isPurchasedResId(R.string.sku_time_of_day)) {
					base.timeOfDay = false;
				}
				if (base.weather && !BillingManager.isPurchasedResId(R.string.sku_weather)) {
					base.weather = false;
				}
			}

			((RenderSettings) AppContext.getService(RenderSettings.class)).isHighQuality();

			return base;
		}
	}

	/**
	 * State must be kept
	 */
	@Override
	public final void onBaseAttached(RendererConfigBase baseConfig)
	{
		// Copies the animated state from this config into the newly loaded base, so time, season
		// and weather carry on where they were.
		super.onBaseAttached(baseConfig);

		RendererConfig base = (RendererConfig)baseConfig;

		base.season = this.season;
		base.timeOfDayFactor = this.timeOfDayFactor;

		base.weatherPreviewAnimation = this.weatherPreviewAnimation;
		base.weatherPreviewAnimationIndex = this.weatherPreviewAnimationIndex;
		base.weatherCondition = this.weatherCondition;

		// The random cycle carries over only when both configs have random presets on and their
		// disabled sets hold the same names. For example, {a,b} and {a,c} have equal size but fail
		// on a, so the new config starts with an empty cycle.
		if (base.randomPresets && this.randomPresets) {

			// preserve color selected if they are equal
			boolean samePresets = this.randomPresetsDisabled.size() == base.randomPresetsDisabled.size();
			if (samePresets) {
				for (String presetName : this.randomPresetsDisabled) {
					if (!base.randomPresetsDisabled.contains(presetName)) {
						samePresets = false;
						break;
					}
				}
			}

			if (samePresets) {
				base.randomPresetsCycle = this.randomPresetsCycle;
				base.randomPresetCurrent = this.randomPresetCurrent;
				base.randomPresetNextTime = this.randomPresetNextTime;

				// base was loaded from preferences, so the current preset's colors must be applied
				// to it again to match the carried-over choice.
				if (this.randomPresetCurrent != null) {
					colorPresets.get(randomPresetCurrent).applyTo(base);
				}
			}
		}

		// Features turned off in base reset the carried values to neutral: factor 1, season 0 and
		// no weather.
		if (!base.timeOfDay) {
			base.timeOfDayFactor = 1.0f;
		}
		if (!base.seasons) {
			base.season = 0;
			base.seasonTime = 0;
		}
		if (!base.weather) {
			base.weatherCondition = 0;
			base.weatherPreviewAnimation = null;
		}
	}

	public final boolean advance(boolean updateView, boolean allowPreviewTime,
										  boolean allowPreviewSeasons, boolean allowPreviewWeather)
	{
		// Returns true only in preview when updateView is set.
		boolean updated = false;

		// Outside preview, each feature tracks real time, location and weather. In preview, the
		// allow flags choose which features do so, and the rest are cycled below on each
		// updateView call.
		if (!isRenderingPreview) {

			updateTimeOfDay();

			updateSeasons();

			updateWeather();

		} else {
			if (allowPreviewTime) {
				updateTimeOfDay();
			}
			if (allowPreviewSeasons) {
				updateSeasons();
			}
			if (allowPreviewWeather) {
				updateWeather();
			}

			if (updateView) {
				boolean allowNextCase = true;
				boolean nextPreset = allowNextCase;

				// Weather cycling gates the other cycles: nextPreset stays false on the first call
				// with no sequence and on every call until the index reaches length *
				// WEATHER_PREVIEW_TICKS. With a 6-entry set, time and season therefore step once
				// every 12 calls.
				if (weather && !allowPreviewWeather) {
					// iterating through each of the weather 'case's
					if (weatherPreviewAnimation != null) {
						weatherPreviewAnimationIndex++;
					}
					nextPreset = allowNextCase =
							weatherPreviewAnimation != null
									&& weatherPreviewAnimationIndex >= weatherPreviewAnimation.length * WEATHER_PREVIEW_TICKS;
				}

				if (nextPreset && timeOfDay && !allowPreviewTime) {
					// Flips between day (1) and night (0). nextPreset stays true only on the flip
					// back to 1, so the season advances after each full night-and-day pair.
					timeOfDayFactor = timeOfDayFactor > 0.1 ? 0.0f : 1.0f;
					nextPreset = timeOfDayFactor > 0.1;
				}

				if (seasons && !allowPreviewSeasons && nextPreset) {
					seasonTime = 0;
					// Cycles 1, 2, 3, 4, 1, and a season of 0 moves to 1.
					season = season % 4 + 1;
				}

				if (weather && !allowPreviewWeather) {
					if (weatherPreviewAnimation == null
							|| weatherPreviewAnimationIndex >= weatherPreviewAnimation.length * WEATHER_PREVIEW_TICKS) {

						//select next preset

						Integer seasonKey;
						Boolean nightKey;
						int[] presets;

						// The lookup falls back from (season, night) to (season, true), then to
						// (null, true), then to (null, null).
						seasonKey = !seasons ? null : season;
						nightKey = !timeOfDay ? null : timeOfDayFactor < .1f;

						if (null == (presets = weatherPreviewSets.get(presetKey(seasonKey, nightKey)))) {
							if (null == (presets = weatherPreviewSets.get(presetKey(seasonKey, true)))) {
								if (null == (presets = weatherPreviewSets.get(presetKey(null, true)))) {
									if (null == (presets = weatherPreviewSets.get(presetKey(null, null)))) {
										throw new RuntimeException("WTF weatherSet");
									}
								}
							}
						}

						weatherPreviewAnimation = presets;
						weatherPreviewAnimationIndex = 0;
					}

					// Each entry stays current for WEATHER_PREVIEW_TICKS consecutive calls, so
					// index 5 shows entry 2.
					weatherCondition = weatherPreviewAnimation[weatherPreviewAnimationIndex / WEATHER_PREVIEW_TICKS];
				}

				updated = true;
			}
		}

		return updated;
	}

	private void updateTimeOfDay()
	{
		if (timeOfDay) {
			sunCalculator.setLocation(
					LocationSource.getInstance().getCurrentLocation());

			float sunElevationDegrees = (float) sunCalculator.sunElevation(System.currentTimeMillis());

			// Ramps from night to day over sun elevations of -5° to 10°: 2.5° gives (2.5 + 5) / 15
			// = 0.5, anything below -5° gives 0, and 10° or above gives 1.
			if (sunElevationDegrees < -5.0f) {
				timeOfDayFactor = 0.0f;
			} else if (sunElevationDegrees < 10.0f) {
				timeOfDayFactor = (sunElevationDegrees + 5.0f) / 15.0f;
			} else {
				timeOfDayFactor = 1.0f;
			}
		}
	}

	private void updateSeasons()
	{
		if (seasons) {
			Calendar now = Calendar.getInstance();

			int daysOfYear = 365;
			// shifted by 31 days so that the first season starts on December 1
			int daysOfYear2 = (now.get(Calendar.DAY_OF_YEAR) - 1 + 31) % (daysOfYear + 1);
			// A year is taken as 366 days split into four seasons of 91.5 days. January 1 gives (0
			// + 31) % 366 = 31, so season = floor(31 / 91.5) + 1 = 1 and seasonTime = 31 / 91.5 ≈
			// 0.34.
			float daysPerSeason = (float)(daysOfYear + 1) / 4;
			season = (int)( Math.floor(daysOfYear2 / daysPerSeason) + 1);
			seasonTime = (daysOfYear2 - (season - 1) * daysPerSeason) / daysPerSeason;
		}
	}

	public final void updateRandomPreset(boolean replay)
	{
		// Runs only for the live wallpaper, with random presets on and no replay requested.
		if (!randomPresets || replay || isRenderingPreview) {
			return;
		}

		if (randomPresetNextTime > SystemClock.elapsedRealtime()) {
			return;
		}

		Integer selectedPreset = this.randomPresetCurrent;

		// The cycle holds each allowed preset index once. When it runs out, it is rebuilt and
		// shuffled with len * 10 random swaps.
		if (randomPresetsCycle.isEmpty()) {
			// build cycle
			for(int i = 0, len = colorPresets.size(); i < len; ++i) {
				String preset = colorPresets.nameAt(i);
				if (!randomPresetsDisabled.contains(preset)) {
					randomPresetsCycle.add(i);
				}
			}

			int len = randomPresetsCycle.size();
			// A len of 0 means every preset is disabled. The method then returns without changing
			// any preset or the next time, so each later call rebuilds the list and checks again.
			if (len > 0) {
				Random random = new Random();

				// shuffle many times cycle
				for (int i = 0; i < len * 10; i++) {
					int i2 = random.nextInt(len);
					int i3 = random.nextInt(len);
					Integer tmp = randomPresetsCycle.get(i2);
					randomPresetsCycle.set(i2, randomPresetsCycle.get(i3));
					randomPresetsCycle.set(i3, tmp);
				}

				// move current preset to the front so it is not picked again right away
				if (selectedPreset != null && len > 1 && randomPresetsCycle.get(len - 1).equals(selectedPreset)) {
					randomPresetsCycle.set(len - 1, randomPresetsCycle.get(0));
					randomPresetsCycle.set(0, selectedPreset);
				}
			} else {
				// no allowed presets
				return;
			}

		}


		// Picks from the end of the list, so the entry moved to index 0 is picked last.
		this.randomPresetCurrent = randomPresetsCycle.remove(randomPresetsCycle.size() - 1);

		final ColorPreset colorPreset = colorPresets.get(this.randomPresetCurrent);
		// Overwrites this config's color fields with the preset, replacing the values
		// loadPreferences read.
		colorPreset.applyTo(this);

		Logger.d("selectedPreset %s", colorPresets.nameAt(this.randomPresetCurrent));

		// next change after randomPresetsInterval steps of 5 sec
		randomPresetNextTime = SystemClock.elapsedRealtime() + 5000L * randomPresetsInterval;
	}

	private void updateWeather()
	{
		if (weather) {
			int newWeather = 0;

			// Auto mode uses the service's condition bits when the report is no older than two
			// update intervals, and 0 otherwise, then clears the mask of each disabled kind.
			// Manual mode sets one bit per enabled kind; rain alone gives 0x40, which lies inside
			// the 0xe0 mask that auto mode clears.
			if (weatherAuto) {
				WeatherInfo wi = WeatherService.getWeather();
				if (wi != null
						&& wi.lastUpdate + weatherUpdateInterval * 2 >= System.currentTimeMillis()) {
					newWeather = wi.condition;
					newWeather &= ~(!weatherSun ? 0x1 : 0);
					newWeather &= ~(!weatherRain ? 0xe0 : 0);
					newWeather &= ~(!weatherSnow ? 0xe00 : 0);
					newWeather &= ~(!weatherClouds ? 0xe : 0);
					newWeather &= ~(!weatherThunder ? 0x100 : 0);
					newWeather &= ~(!weatherFrost ? 0x1000 : 0);
					newWeather &= ~(!weatherStars ? 0x8000 : 0);
					newWeather &= ~(!weatherFog ? 0x10 : 0);
				}
			} else {
				newWeather = 0
						| (weatherSun ? 0x1 : 0)
						| (weatherRain ? 0x40 : 0)
						| (weatherSnow ? 0x400 : 0)
						| (weatherClouds ? 0x4 : 0)
						| (weatherThunder ? 0x100 : 0)
						| (weatherFrost ? 0x1000 : 0)
						| (weatherStars ? 0x8000 : 0)
						| (weatherFog ? 0x10 : 0)
				;
			}

			if (weatherCondition != newWeather) {
				Logger.d("weatherCondition changed to %s", WeatherConditionNames.nameOf(newWeather));
			}

			weatherCondition = newWeather;
		}
	}

	@Override
	public final boolean needsReload(RendererConfigBase prev)
	{
		RendererConfig base = (RendererConfig) prev;
		// A reload is needed when there is no previous config or when the background texture
		// changed; other setting differences do not trigger one here.
		return base == null
				|| !StringUtils.equalsNullSafe(this.texBg, base.texBg)
				;
	}
}
