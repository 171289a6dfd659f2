/*
 * Runs one weather refresh on the service's handler thread. A fetch is allowed when 30 seconds
 * have passed since the last request or when the location hash no longer matches the current
 * record, but never for a fix outside its valid range. A successful fetch is stored in
 * WeatherService and persisted; it may rename an automatic location, and it triggers a wallpaper
 * reload. The task then reschedules or cancels the alarm depending on whether listeners exist, and
 * stops the service.
 */
package com.oblatia.weather;

import android.os.SystemClock;

import com.oblatia.wallpapers.base.HbWallpaperService;
import com.oblatia.wallpapers.base.LocationSource;

import tiny.lib.misc.utils.StringUtils;

import unnamed.GpsFix;
import unnamed.Logger;
import unnamed.WeatherProvider;

final class UpdateTask implements Runnable {
	final WeatherService service;
	
	UpdateTask(WeatherService svc)
	{
		this.service = svc;
	}
	

	@Override
	public final void run() {
		// minUpdateDelay is 30 seconds, and both times come from the elapsed-realtime clock.
		boolean canUpdate = (SystemClock.elapsedRealtime() - WeatherService.lastRequest > WeatherService.minUpdateDelay);
		
		GpsFix fix = LocationSource.getInstance().getCurrentLocation();
		if (!WeatherService.isLocationCurrent(fix)) {
			//update immediately when location changes
			canUpdate = true;
		}
		
		// An invalid fix blocks the fetch even when the location changed.
		if (!fix.hasValidRange()) {
			canUpdate = false;
		}
		
		WeatherService.lastRequest = SystemClock.elapsedRealtime();
		
		// The default reschedule is the update interval, which is one hour unless it was changed;
		// a failed fetch shortens it.
		long scheduleMs = WeatherService.updateInterval;
		
		if (canUpdate) {
			boolean overriden = LocationSource.getInstance().isOverriden();
			WeatherProvider provider = WeatherService.getProvider();
			WeatherInfo info = provider.fetchWeather(fix.toLocation());
			if (info != null) {
				info.locationHash = provider.getLocationHash(fix.toLocation());
				info.provider = provider.getId();
			}
			Logger.debug("curr weather=%s", info);
			// A null record, or one without a positive lastUpdate, counts as a failure and leaves
			// current untouched.
			if (info != null && info.lastUpdate > 0) {
				WeatherService.current = info;
				WeatherService.persistWeather(info);
				//update location title if needed: an automatic location takes its name from the weather
				if (!overriden && !StringUtils.isEmpty(info.locationName)) {
					LocationSource.getInstance().getStoredLocation().setSource(info.locationName);
					LocationSource.getInstance().getStore().save();
				}
				HbWallpaperService.sendReloadBroadcast(-1, false);
			} else {
				// Retry after 5 minutes instead of waiting the full interval.
				scheduleMs = 5 * 60 * 1000;
			}
			
		}
		
		// With no listeners left, the pending alarm is cancelled instead of rescheduled.
		if (!WeatherService.listeners.isEmpty()) {
			WeatherService.scheduleAlarm(scheduleMs);
		} else {
			WeatherService.cancelAlarm();
		}

		try {
			service.stopSelf();
		} catch (Exception e) {
			Logger.error("stopSelf()", e);
		}
		// Stamped again after the fetch, so the next 30-second throttle counts from the end of
		// this run.
		WeatherService.lastRequest = SystemClock.elapsedRealtime();
	}
}
