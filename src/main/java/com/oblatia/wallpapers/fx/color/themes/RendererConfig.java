package com.oblatia.wallpapers.fx.color.themes;

import android.os.SystemClock;

import com.oblatia.wallpapers.base.App;
import com.oblatia.wallpapers.base.LocationSource;
import com.oblatia.wallpapers.base.RendererConfigBase;
import com.oblatia.wallpapers.fx.color.app.FxColorAppHost;
import com.oblatia.wallpapers.utils.RenderSettings;
import com.oblatia.weather.WeatherConditionNames;
import com.oblatia.weather.WeatherInfo;
import com.oblatia.weather.WeatherService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;

import tiny.lib.billing.Billing;
import tiny.lib.misc.AppContext;
import tiny.lib.misc.utils.SettingsBase;
import tiny.lib.misc.utils.StringUtils;

import unnamed.BoolDefaults;
import unnamed.ColorDefaults;
import unnamed.NumberDefaults;
import unnamed.PrefKeys;
import unnamed.Logger;
import unnamed.TypeDescription;
import unnamed.SolarCalculator;
import unnamed.ScrollMode;

@TypeDescription(hidden = true)
public class RendererConfig extends RendererConfigBase
{
	/**
	 * Each weather condition in a preview set is shown for this many updateView ticks before
	 * moving on.
	 */
	private static final int WEATHER_PREVIEW_TICKS = 2;

	/**
	 * Used as weatherAnimationPeriod when the animation-period preference is off; when it is on
	 * the period is -1.
	 */
	private static final int ENDLESS_ANIMATION_DURATION = 7;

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
	public final HashSet randomPresetsDisabled = new HashSet(); //<String>

	public boolean seasons;
	public float   seasonsOpacity;

	public boolean timeOfDay;
	public float   timeOfDayOpacity;

	public boolean weather;


	public boolean weatherAuto;
	public int     weatherCondition;
	public long    weatherUpdateInterval;
	public float   weatherAnimationPeriod;

	private boolean weatherSun;

	private boolean weatherRain;

	private boolean weatherSnow;

	private boolean weatherClouds;

	private boolean weatherThunder;

	private boolean weatherFrost;

	private boolean weatherStars;

	private boolean weatherFog;

	private int[] weatherPreviewAnimation;
	private int weatherPreviewAnimationIndex;

	private boolean forceScroll;
	private int     forceScrollNumScreens;

	final private SolarCalculator sunCalculator = new SolarCalculator();

	private Integer    randomPresetCurrent;
	private long       randomPresetNextTime;

	public int   test;
	public float timeOfDayFactor = 1.0f;

	public int season = 0;
	public float seasonTime;

	private ArrayList randomPresetsCycle/*<Integer>*/ = new ArrayList();

	/**
	 * Keyed by presetKey(season, daytime); a null part means that dimension is not used, giving
	 * keys such as "null-null" or "1-true".
	 */
	static HashMap weatherPreviewSets = new HashMap();

	static private void putWeatherSet(Integer season, Boolean daytime, int... presets) {
		weatherPreviewSets.put(presetKey(season, daytime), presets);
	}

	static {
		SettingsBase.setScale(
				(float) AppContext.getResources().getInteger(NumberDefaults.SCALE));

		// Fallback set used when neither seasons nor time of day are enabled, and the last
		// fallback in advance().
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
	private static final int AUTURM = 4;
	public RendererConfig()
	{
		super();

		loadPreferences();
	}

	/**
	 * dummy == true loads preferences here; reload() passes false and loads them itself.
	 */
	private RendererConfig(boolean dummy)
	{
		super();
		if (dummy) {
			loadPreferences();
		}
	}

	private static String presetKey(Integer season, Boolean daytime)
	{
		return season + "-" + daytime;
	}

	public static void reload()
	{
		// Calls loadPreferences on a throwaway instance, then tells the component the
		// configuration changed.
		new RendererConfig(false).loadPreferences();

		App.getComponent().onConfigChanged();
	}

	public static RendererConfig create()
	{
		return new RendererConfig(true);
	}

	private void loadPreferences()
	{
		final FxColorAppHost config = FxColorAppHost.getResources();

		texBg = config.getString(PrefKeys.TEX_BG , PrefKeys.TEX_BG_DEFAULT);

		brightness = config.getFloat(PrefKeys.BRIGHTNESS, NumberDefaults.BRIGHTNESS);
		contrast = config.getFloat(PrefKeys.CONTRAST, NumberDefaults.CONTRAST);
		saturation = config.getFloat(PrefKeys.SATURATION, NumberDefaults.SATURATION);

		colorBlendEnabled = config.getBoolean(PrefKeys.BLEND_ENABLED, BoolDefaults.COLOR_BLEND_ENABLED);
		colorBlendMode = config.getInt(PrefKeys.BLEND_MODE, NumberDefaults.BLEND_MODE);
		blendColor = config.getColor(PrefKeys.BLEND_COLOR, ColorDefaults.BLEND_COLOR);
		blendColorOpacity = config.getFloat(PrefKeys.BLEND_OPACITY, NumberDefaults.BLEND_OPACITY);

		uniformHue = config.getBoolean(PrefKeys.UNIFORM_HUE, BoolDefaults.UNIFORM_HUE);
		uniformHueSpeed = config.getFloat(PrefKeys.UNIFORM_HUE_SPEED, NumberDefaults.UNIFORM_HUE_SPEED);

		interactiveHue = config.getBoolean(PrefKeys.INTERACTIVE_HUE, BoolDefaults.INTERACTIVE_HUE);
		interactiveHueSpeed = config.getFloat(PrefKeys.INTERACTIVE_HUE_SPEED, NumberDefaults.INTERACTIVE_HUE_SPEED);

		randomPresets = config.getBoolean(PrefKeys.RANDOM_PRESETS, BoolDefaults.RANDOM_PRESETS);
		randomPresetsInterval = config.getInt(PrefKeys.RANDOM_PRESETS_INTERVAL, NumberDefaults.RANDOM_PRESETS_INTERVAL);

		// Disabled preset names are stored as one ';'-separated string; empty or missing means
		// none disabled.
		String presets = config.getString(PrefKeys.RANDOM_PRESETS_DISABLED, 0);
		randomPresetsDisabled.clear();
		if (!StringUtils.isEmpty(presets)) {
			Collections.addAll(randomPresetsDisabled, presets.split(";"));
		}

		seasons = config.getBoolean(PrefKeys.SEASONS, BoolDefaults.SEASONS);
		seasonsOpacity = config.getFloat(PrefKeys.SEASONS_OPACITY, NumberDefaults.OPACITY);

		timeOfDay = config.getBoolean(PrefKeys.TIME_OF_DAY, BoolDefaults.TIME_OF_DAY);
		timeOfDayOpacity = config.getFloat(PrefKeys.TIME_OF_DAY_OPACITY, NumberDefaults.OPACITY);

		weather = config.getBoolean(PrefKeys.WEATHER, BoolDefaults.WEATHER);

		forceScroll = config.getBoolean(PrefKeys.FORCE_SCROLL, BoolDefaults.FORCE_SCROLL);
		forceScrollNumScreens = config.getInt(PrefKeys.FORCE_SCROLL_SCREENS, NumberDefaults.FORCE_SCROLL_SCREENS);

		// The stored value is multiplied by 10 * 60000 ms, so a stored 3 gives 1,800,000 ms (30
		// minutes).
		weatherUpdateInterval = config.getInt(PrefKeys.WEATHER_UPDATE_INTERVAL, NumberDefaults.WEATHER_UPDATE_MINUTES) * 10 * 60000;

		// Weather sub-settings are read only when weather is on; otherwise they keep their
		// previous values.
		if (weather) {
			weatherAnimationPeriod = (config.getBoolean(PrefKeys.WEATHER_ANIMATION_PERIOD, BoolDefaults.WEATHER_ANIMATION_PERIOD)
					? -1
					: ENDLESS_ANIMATION_DURATION);

			weatherAuto = config.getBoolean(PrefKeys.WEATHER_AUTO, BoolDefaults.WEATHER_AUTO);

			weatherSun = config.getBoolean(PrefKeys.WEATHER_SUN, BoolDefaults.WEATHER_SUN);
			weatherRain = config.getBoolean(PrefKeys.WEATHER_RAIN, BoolDefaults.WEATHER_RAIN);
			weatherSnow = config.getBoolean(PrefKeys.WEATHER_SNOW, BoolDefaults.WEATHER_SNOW);
			weatherClouds = config.getBoolean(PrefKeys.WEATHER_CLOUDS, BoolDefaults.WEATHER_CLOUDS);
			weatherThunder = config.getBoolean(PrefKeys.WEATHER_THUNDER, BoolDefaults.WEATHER_THUNDER);
			weatherFrost = config.getBoolean(PrefKeys.WEATHER_FROST, BoolDefaults.WEATHER_FROST);
			weatherStars = config.getBoolean(PrefKeys.WEATHER_STARS, BoolDefaults.WEATHER_STARS);
			weatherFog = config.getBoolean(PrefKeys.WEATHER_FOG, BoolDefaults.WEATHER_FOG);
		}

		FxColorAppHost.getResources();
	}

	@Override
	public final ScrollMode getUpdatePolicy()
	{
		return ScrollMode.Always;
	}

	@Override
	public final RendererConfigBase getBaseConfig()
	{
		RendererConfig base = this;

		// Mutates this instance in place; base is the same object, not a copy.
		base.fadeBuffersDuration = -1;

		// Previews get no base config, so the feature gating below only applies to the live
		// renderer.
		if(isRenderingPreview) {
			return null;
		} else {
			boolean full = AppContext.getBoolean(BoolDefaults.LITE_BUILD);

			if (!full && Billing.isPurchased(PrefKeys.MASTER_FEATURE)) {
				full = true;
			}

			// Without the lite-build flag or the master purchase, each paid feature is switched
			// off unless bought separately.
			if (!full) {
				if (base.uniformHue && !Billing.isPurchased(PrefKeys.UNIFORM_HUE_FEATURE)) {
					base.uniformHue = false;
				}
				if (base.interactiveHue && !Billing.isPurchased(PrefKeys.INTERACTIVE_HUE_FEATURE)) {
					base.interactiveHue = false;
				}
				if (base.randomPresets && !Billing.isPurchased(PrefKeys.RANDOM_PRESETS_FEATURE)) {
					base.randomPresets = false;
				}
				if (base.seasons && !Billing.isPurchased(PrefKeys.SEASONS_FEATURE)) {
					base.seasons = false;
				}
				if (base.timeOfDay && !Billing.isPurchased(PrefKeys.TIME_OF_DAY_FEATURE)) {
					base.timeOfDay = false;
				}
				if (base.weather && !Billing.isPurchased(PrefKeys.WEATHER_FEATURE)) {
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
		super.onBaseAttached(baseConfig);

		// Assumes the attached base is always a RendererConfig.
		RendererConfig base = (RendererConfig)baseConfig;

		// Carries animation state from this config to the new base so switching configs does not
		// restart it.
		base.season = this.season;
		base.timeOfDayFactor = this.timeOfDayFactor;

		base.weatherPreviewAnimation = this.weatherPreviewAnimation;
		base.weatherPreviewAnimationIndex = this.weatherPreviewAnimationIndex;
		base.weatherCondition = this.weatherCondition;

		if (base.randomPresets && this.randomPresets) {

			// preserve color selected if they are equal
			boolean samePresets = this.randomPresetsDisabled.size() == base.randomPresetsDisabled.size();
			if (samePresets) {
				for (Iterator it = this.randomPresetsDisabled.iterator(); it.hasNext(); ) {
					String presetName = (String)it.next();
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

				if (this.randomPresetCurrent != null) {
					colorPresets.get(randomPresetCurrent).applyTo(base);
				}
			}
		}

		// Reset state for features the new base has disabled so stale values are not rendered.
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

	/**
	 * Returns true only in preview when updateView is set; live rendering always returns false.
	 */
	public final boolean advance(boolean updateView, boolean allowPreviewTime,
										  boolean allowPreviewSeasons, boolean allowPreviewWeather)
	{
		boolean updated = false;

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
				// In preview, weather steps fastest, then time of day flips, then season advances,
				// each only after the inner one completes a full pass.
				boolean allowNextCase = true;
				boolean nextPreset = allowNextCase;

				if (weather && !allowPreviewWeather) {
					// iterating through each of the weather 'case's
					if (weatherPreviewAnimation != null) {
						weatherPreviewAnimationIndex++;
					}
					// The next stage may advance only once every weather condition has been shown
					// for WEATHER_PREVIEW_TICKS ticks.
					nextPreset = allowNextCase =
							weatherPreviewAnimation != null
									&& weatherPreviewAnimationIndex >= weatherPreviewAnimation.length * WEATHER_PREVIEW_TICKS;
				}

				if (nextPreset && timeOfDay && !allowPreviewTime) {
					// Toggles day/night; nextPreset stays true only on the switch back to day, so
					// a season advances after a full night-and-day pair.
					timeOfDayFactor = timeOfDayFactor > 0.1 ? 0.0f : 1.0f;
					nextPreset = timeOfDayFactor > 0.1;
				}

				if (seasons && !allowPreviewSeasons && nextPreset) {
					seasonTime = 0;
					// Cycles 1..4; from 0 (seasons just enabled) it goes to 1.
					season = season % 4 + 1;
				}

				if (weather && !allowPreviewWeather) {
					if (weatherPreviewAnimation == null
							|| weatherPreviewAnimationIndex >= weatherPreviewAnimation.length * WEATHER_PREVIEW_TICKS) {

						//select next preset

						String key, key1;
						Integer _season;
						Boolean _timeOfDay;
						int[] presets;

						// 4 cases of hydra

						_season = !seasons ? null : season;
						// true here means night (factor below 0.1).
						_timeOfDay = !timeOfDay ? null : timeOfDayFactor < .1f;

						// Falls back from the exact key, to the season's daytime set, to the
						// generic daytime set, to the generic set; the last is always registered
						// in the static block.
						if (null == (presets = (int[])weatherPreviewSets.get(key = presetKey(_season, _timeOfDay)))) {
							if (null == (presets = (int[])weatherPreviewSets.get(key1 = presetKey(_season, true)))) {
								if (null == (presets = (int[])weatherPreviewSets.get(key1 = presetKey(null, true)))) {
									if (null == (presets = (int[])weatherPreviewSets.get(key1 = presetKey(null, null)))) {
										throw new RuntimeException("WTF weatherSet");
									}
								}
							}
						}

						weatherPreviewAnimation = presets;
						weatherPreviewAnimationIndex = 0;
					}

					// Index / ticks picks the condition; e.g. index 5 with 2 ticks shows element
					// 2.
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

			// Factor ramps linearly from 0 at -5 degrees to 1 at 10 degrees; e.g. 2.5 degrees
			// gives 7.5 / 15 = 0.5.
			float sunElevationDegrees = (float) sunCalculator.sunElevation(System.currentTimeMillis());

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
			float daysPerSeason = (float)(daysOfYear + 1) / 4;
			season = (int)( Math.floor(daysOfYear2 / daysPerSeason) + 1);
			seasonTime = (daysOfYear2 - (season - 1) * daysPerSeason) / daysPerSeason;
		}
	}

	public final void updateRandomPreset(boolean replay)
	{
		if (!randomPresets || replay || isRenderingPreview) {
			return;
		}

		// Uses elapsed realtime so wall-clock changes do not affect the interval.
		if (randomPresetNextTime > SystemClock.elapsedRealtime()) {
			return;
		}

		Integer selectedPreset = this.randomPresetCurrent;

		// The cycle is refilled only when empty, so every allowed preset is used once before any
		// repeats.
		if (randomPresetsCycle.isEmpty()) {
			// build cycle
			for(int i = 0, len = colorPresets.size(); i < len; ++i) {
				String preset = colorPresets.nameAt(i);
				if (!randomPresetsDisabled.contains(preset)) {
					randomPresetsCycle.add(i);
				}
			}

			// With no allowed presets, nothing changes and the next call retries the rebuild.
			int len = randomPresetsCycle.size();
			if (len > 0) {
				Random lala = new Random();

				// shuffle many times cycle
				for (int i = 0; i < len * 10; i++) {
					int i2 = lala.nextInt(len);
					int i3 = lala.nextInt(len);
					Integer tmp = (Integer)randomPresetsCycle.get(i2);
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


		this.randomPresetCurrent = (Integer)randomPresetsCycle.remove(randomPresetsCycle.size() - 1);

		final ColorPreset colorPreset = colorPresets.get(this.randomPresetCurrent);
		colorPreset.applyTo(this);

		Logger.d("selectedPreset %s", colorPresets.nameAt(this.randomPresetCurrent));

		// next change after randomPresetsInterval steps of 5 sec
		randomPresetNextTime = SystemClock.elapsedRealtime() + 5000L * randomPresetsInterval;
	}

	private void updateWeather()
	{
		if (weather) {
			int newWeather = 0;

			if (weatherAuto) {
				WeatherInfo wi = WeatherService.getWeather();
				if (wi != null
						&& wi.lastUpdate + weatherUpdateInterval * 2 >= System.currentTimeMillis()) {
					newWeather = wi.condition;
					// Each disabled effect clears its bit group from the reported condition.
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
				// Manual mode sets one representative bit per enabled effect.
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
		// Assumes prev is a RendererConfig or null.
		RendererConfig base = (RendererConfig) prev;
		return base != null
				&& StringUtils.equalsNullSafe(this.texBg, base.texBg)
				;
	}
}
