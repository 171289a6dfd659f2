/*
 * Runs theme transitions for ColorRenderer on a pausable handler. reschedule reads purchases into
 * the unlock flags and folds the period of each enabled feature into one delay with gcd, so a
 * single tick lands on every period. It then posts the first message. handleMessage applies a
 * transition, hands the config back to the renderer and reposts at that delay. In preview, locked
 * features tick every 3.5 s and set transitionPending, which ColorRenderer reads.
 */
package com.oblatia.wallpapers.fx.color.app;

import android.os.Message;

import com.oblatia.wallpapers.fx.color.free.R;
import com.oblatia.wallpapers.fx.color.themes.RendererConfig;

import tiny.lib.billing.BillingManager;
import tiny.lib.misc.utils.PausableHandler;

final class ThemeScheduler extends PausableHandler {

	private long nextDelay = Integer.MAX_VALUE;
	final ColorRenderer renderer;
	boolean transitionPending;
	boolean timeOfDayUnlocked;
	boolean seasonsUnlocked;
	boolean weatherUnlocked;
	private boolean allUnlocked;

	public ThemeScheduler(ColorRenderer renderer) {
		super();
		this.renderer = renderer;
	}

	/**
	 * Euclid's algorithm; gcd(x, 0) is x, so the first enabled feature sets its own period: time
	 * of day gives 60000, then seasons gives gcd(7200000, 60000) = 60000.
	 */
	private static long gcd(long a, long b) {
		while (b != 0) {
			long t = a % b;
			a = b;
			b = t;
		}
		return a;
	}

	// in preview, locked features cycle every 3.5 s
	private long nextInterval(boolean unlocked, long base, long scheduledDelay) {
		long res;
		if (renderer.isPreview && !unlocked) {
			transitionPending = true;
			res = gcd(3500L, scheduledDelay);
		} else {
			res = gcd(base, scheduledDelay);
		}
		return res;
	}

	public final synchronized void reschedule(final RendererConfig cfg) {
		renderer.utils.refresh();
		allUnlocked = false;
		allUnlocked = allUnlocked || BillingManager.isPurchasedResId(R.string.sku_all_features);
		timeOfDayUnlocked = allUnlocked || BillingManager.isPurchasedResId(R.string.sku_time_of_day);
		seasonsUnlocked = allUnlocked || BillingManager.isPurchasedResId(R.string.sku_seasons);
		weatherUnlocked = allUnlocked || BillingManager.isPurchasedResId(R.string.sku_weather);
		transitionPending = false;

		// With no feature enabled, where random presets count only outside preview, queued ticks
		// are dropped.
		if (!cfg.seasons && !cfg.timeOfDay && !cfg.weather && (!cfg.randomPresets || renderer.isPreview)) {
			removePendingMessages();
		} else {
			long delay = 0;
			if (cfg.timeOfDay) {
				delay = nextInterval(timeOfDayUnlocked, 60000, delay); // per
																		// minute
			}
			if (cfg.seasons) {
				delay = nextInterval(seasonsUnlocked, 7200000, delay); // per 2 h
			}
			if (!renderer.isPreview) { // never for preview
				if (cfg.randomPresets) {
					// The interval setting is multiplied by 5000 ms; a setting of 12 gives 60000.
					delay = gcd(cfg.randomPresetsInterval * 1000L * 5, delay);
				}
			}
			if (cfg.weather) {
				delay = nextInterval(weatherUnlocked, 60000, delay); // per minute
			}

			// A zero delay becomes Long.MAX_VALUE rather than a busy loop.
			nextDelay = (delay > 0 ? delay : Long.MAX_VALUE);
			delay = nextDelay;

			// A tick already queued is kept, so rescheduling never postpones it; the new nextDelay
			// applies from the repost after it fires.
			if (!hasMessages(SCHEDULE_THEME)) {
				sendEmptyMessageDelayed(SCHEDULE_THEME, delay);
			}
		}
	}

	@Override
	public final synchronized void handleMessage(Message msg) {
		switch (msg.what) {
		case SCHEDULE_THEME:
			// Queued ticks are cleared before the transition so that exactly one tick is reposted
			// after it.
			removePendingMessages();
			renderer.applyTransition((RendererConfig) renderer.rendererConfig, true);
			renderer.setConfig(renderer.rendererConfig);
			sendEmptyMessageDelayed(SCHEDULE_THEME, nextDelay);
			break;
		}
		super.handleMessage(msg);
	}

	private static final int SCHEDULE_THEME = 1;
}
