/*
 * Renders the color wallpaper and keeps its theme in step with time of day, seasons, weather and
 * random presets. On each new config, adjustConfig attaches or detaches the location and weather
 * listeners, reschedules the ThemeScheduler, advances the config and sets the weather update
 * interval. A full pause pauses the scheduler and detaches both listeners. A full resume restarts
 * the scheduler after 500 ms and re-attaches the listeners from the current config. The scheduler
 * is created in onInit, and every other method here uses it.
 */
package com.oblatia.wallpapers.fx.color.app;

import android.content.Intent;

import com.oblatia.wallpapers.base.LocationSource;
import com.oblatia.wallpapers.base.RendererConfigBase;
import com.oblatia.wallpapers.base.WallpaperRenderer;
import com.oblatia.wallpapers.fx.color.free.R;
import com.oblatia.wallpapers.fx.color.themes.RendererConfig;
import com.oblatia.weather.WeatherService;

import tiny.lib.misc.AppContext;
import tiny.lib.misc.utils.StringUtils;

public final class ColorRenderer extends WallpaperRenderer {

	public ColorRenderer(final boolean previewMode, final boolean miniGl) {
		super(new RendererConfig(), previewMode, miniGl);
	}

	private void updateListeners(final RendererConfig config) {
		// Location serves both time of day and automatic weather, but the weather listener serves
		// only the latter: with timeOfDay on and weather off, the location listener is added and
		// the weather listener removed.
		final boolean needLocation = (config != null) && (config.timeOfDay || (config.weather && config.weatherAuto));
		final boolean needWeather = (config != null) && config.weather && config.weatherAuto;

		if (needLocation) {
			LocationSource.getInstance().addListener(this);
		} else {
			LocationSource.getInstance().removeListener(this);
		}

		if (needWeather) {
			WeatherService.addListener(this);
		} else {
			WeatherService.removeListener(this);
		}
	}

	@Override
	public final void pauseInternal(final boolean hideMode) {
		scheduler.pause();
		super.pauseInternal(hideMode);

		// Hiding alone keeps the listeners attached; a full pause detaches them until resume.
		if (!hideMode) {
			updateListeners(null);
		}
	}

	@Override
	public final void resumeInternal(final boolean showMode) {
		// Showing after a hide restarts ticks with no delay; a full resume waits 500 ms.
		scheduler.resumeAfter(showMode ? 0 : 500);
		super.resumeInternal(showMode);

		if (!showMode) {
			updateListeners((RendererConfig) rendererConfig);
		}
	}

	@Override
	public final void destroy() {
		LocationSource.getInstance().removeListener(this);
		WeatherService.removeListener(this);
		scheduler.release();
		super.destroy();
	}

	@Override
	protected final void onInit() {
		super.onInit();
		scheduler = new ThemeScheduler(this);
	}

	@Override
	protected final RendererConfigBase adjustConfig(final RendererConfigBase rendererConfigBase) {
		final RendererConfig cfg = (RendererConfig) rendererConfigBase;
		updateListeners(cfg);

		// The flag is read before reschedule clears and recomputes it. The config then jumps at
		// once only in preview, and only when this reschedule newly found a locked feature to
		// cycle.
		final boolean wasTransitionPending = scheduler.transitionPending;
		scheduler.reschedule(cfg);
		applyTransition(cfg, isPreview && !wasTransitionPending && scheduler.transitionPending);

		WeatherService.setUpdateInterval(cfg.weatherUpdateInterval);

		return cfg;
	}

	void applyTransition(RendererConfig config, boolean applyImmediately) {
		// The config reports whether the change should fade; a fade is given 2 seconds.
		final boolean fade = config.advance(applyImmediately, scheduler.timeOfDayUnlocked, scheduler.seasonsUnlocked, scheduler.weatherUnlocked);
		config.updateRandomPreset(isPreview);

		if (fade) {
			config.fadeBuffersDuration = 2f;
		}
	}

	@Override
	protected final boolean loadTextures(final RendererConfigBase cfg) {
		final RendererConfig config = (RendererConfig) cfg;

		// A non-empty result replaces the stored background and is announced by broadcast.
		final String background = RendererConfig.checkTexture(config.texBg, R.array.bg_textures, R.string.def_texBg);
		if (!StringUtils.isEmpty(background)) {
			config.texBg = background;
			AppContext.sendBroadcast(new Intent("com.hb.wp.fx.cl.bgtex.ch"));
		}

		boolean ret = false;

		// After destroy nothing is loaded, no callback is sent, and false is returned.
		if (!isDestroyed()) {
			ret = loadTexture(TextureSlot.TEXTURE_BG.ordinal(), config.texBg);
			notifyCallback();
		}

		return ret;
	}

	private ThemeScheduler scheduler;

}
