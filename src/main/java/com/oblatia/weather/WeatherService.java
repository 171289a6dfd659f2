/*
 * A service that fetches weather in the background and holds the latest record in static state
 * shared with UpdateTask. Callers read data through getWeather, which restores the persisted
 * record when none is loaded and starts the service with the update action when the record is
 * stale. onStartCommand then runs UpdateTask on a low-priority handler thread. While listeners are
 * registered, an elapsed-realtime alarm, re-armed by each UpdateTask run, triggers the update
 * action; removing the last listener cancels it.
 */
package com.oblatia.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.oblatia.wallpapers.base.LocationSource;

import java.util.HashSet;

import tiny.lib.misc.App;
import tiny.lib.misc.app.ExService;
import tiny.lib.misc.utils.IntentUtils;
import tiny.lib.misc.utils.StringUtils;
import tiny.lib.sorm.PrefsGetter;
import tiny.lib.sorm.PrefsSetter;

import unnamed.GpsFix;
import unnamed.Logger;
import unnamed.WeatherProvider;

public class WeatherService extends ExService {
	//default update delay
	static long updateInterval = 3600 * 1000;
	/**
	 * The elapsed-realtime time of the last update run, read by UpdateTask for its 30-second
	 * throttle.
	 */
	static long lastRequest;
	//min delay between update requests
	final static long minUpdateDelay = 30 * 1000;
	/**
	 * The latest record, restored from preferences or set by UpdateTask; null until one of them
	 * runs.
	 */
	static WeatherInfo current;
	
	private Runnable updateTask = new UpdateTask(this);
	private Handler handler;
	
	/**
	 * Registered listener objects; the alarm is kept only while this set is non-empty.
	 */
	final static HashSet listeners = new HashSet();
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Updates run on this daemon thread at minimum priority, off the main thread.
		HandlerThread ht = new HandlerThread("weather-updater");
		ht.setPriority(Thread.MIN_PRIORITY);
		ht.setDaemon(true);
		ht.start();
		handler = new Handler(ht.getLooper());
	}
	
	@Override
	public void onDestroy() {
		handler.getLooper().quit();
		handler = null;
		super.onDestroy();
	}
	
	/**
	 * Only the update action posts UpdateTask and returns START_STICKY; any other or null intent
	 * stops the service and returns 0.
	 */
	@Override
	public final int onStartCommand(Intent intent)
	{
		int flags;
		String action = intent != null ? intent.getAction() : null;

		if ("update".equals(action)) {
			handler.post(updateTask);
			flags = START_STICKY;
		} else {
			stopSelf();
			flags = 0;
		}
		return flags;		
	}


	/**
	 * Compares the provider's hash of the given fix, or of the current location when the fix is
	 * null, with the hash stored in current; it returns false when no record is loaded.
	 */
	static boolean isLocationCurrent(GpsFix loc) {
		GpsFix fix = loc;
		if (fix == null) {
			fix = LocationSource.getInstance().getCurrentLocation();
		}
		String lhash = getProvider().getLocationHash(fix.toLocation());
		return current != null && StringUtils.equalsNullSafe(lhash, current.locationHash);
	}
	
	/**
	 * Writes the record into the private weather preferences with an empty key prefix, the same
	 * file and prefix that restoreWeather reads.
	 */
	static void persistWeather(WeatherInfo info) {
		SharedPreferences prefs = App.getContext().getSharedPreferences("weather", Context.MODE_PRIVATE);
		PrefsSetter setter = new PrefsSetter(prefs.edit(), "");
		info.save(setter);
		setter.commit();
		Logger.debug("persistWeather lastUpdate=%s", info.lastUpdate);
	}
	
	/**
	 * A delay of 0 means the update interval. Example with a 60-minute interval: fresh data 20
	 * minutes old gives 40 minutes. Fresh data 57 minutes old leaves 3, which is not above 5, so
	 * 60 is kept. Stale data 90 minutes old gives -30, which is raised to 30 seconds.
	 */
	static void scheduleAlarm(long delay) {
		long useDelay;
		if (delay == 0) {
			useDelay = updateInterval;
		} else {
			useDelay = delay;
		}
		
		if (current == null) {
			// Loads current if needed so the age checks below have a record; this may also request
			// an update.
			getWeather();
		}
		
		if (isFresh()) {
			long remaining = useDelay - (System.currentTimeMillis() - current.lastUpdate);
			if (remaining > 5 * 60 * 1000) {
				useDelay = remaining;
			}
		} else if (delay == 0) {
			// Stale data subtracts its age from the default delay, but not below 30 seconds; a
			// retry keeps its own delay.
			useDelay -= System.currentTimeMillis() - current.lastUpdate;
			if (useDelay < minUpdateDelay) {
				useDelay = minUpdateDelay;
			}
		}
		AlarmManager am = (AlarmManager) App.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + useDelay, getAlarmIntent());
		Logger.debug("weather alarm to %.2f mins", useDelay / 60000d);
	}
	
	private static PendingIntent alarmIntent;
	
	/**
	 * Created once and reused, so cancelAlarm cancels the same update intent that scheduleAlarm
	 * set.
	 */
	private static PendingIntent getAlarmIntent()
	{
		if (alarmIntent == null) {
			synchronized (WeatherService.class) {
				if (alarmIntent == null) {
					Intent intent = IntentUtils.createIntentFor(WeatherService.class);
					intent.setAction("update");
					alarmIntent = PendingIntent.getService(App.getContext(), 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
				}
			}
		}
		return alarmIntent;
	}
	
	static void cancelAlarm() {
		AlarmManager am = (AlarmManager) App.getSystemService(Context.ALARM_SERVICE);
		am.cancel(getAlarmIntent());
		Logger.debug("canceling weather alarm");
	}
	
	/**
	 * Always returns a record. If loading fails, the error is logged and fields not loaded keep
	 * their defaults; lastUpdate 0, for example, makes isFresh treat the record as stale.
	 */
	private static WeatherInfo restoreWeather()
	{
		SharedPreferences prefs = App.getContext().getSharedPreferences("weather", Context.MODE_PRIVATE);
		WeatherInfo info = new WeatherInfo();
		try {
			PrefsGetter getter = new PrefsGetter(prefs, "");
			info.load(getter);
			Logger.debug("restoreWeather lastUpdate=%s", info.lastUpdate);
		} catch (Exception e) {
			Logger.error("restoreWeather failed", e);
		}
		return info;
	}
	
	/**
	 * Fresh means loaded, younger than updateInterval by wall-clock time, and for the same
	 * location hash.
	 */
	private static boolean isFresh()
	{
		return current != null &&
			System.currentTimeMillis() - current.lastUpdate < updateInterval &&
			isLocationCurrent(null);
	}

	private static void requestUpdate()
	{
		Intent intent = IntentUtils.createIntentFor(WeatherService.class);
		intent.setAction("update"); 
		App.startService(intent);
	}
	
	/**
	 * Returns the loaded record at once, even if stale; the requested update runs asynchronously
	 * and replaces current later.
	 */
	public static WeatherInfo getWeather() {
		if (current == null) {
			current = restoreWeather();
		}
		
		if (!isFresh()) {
			requestUpdate();
		}
		return current;
	}
	
	/**
	 * Stricter than getWeather: it requests an update unless the record is under 30 seconds old
	 * and belongs to the current location.
	 */
	public static void refreshIfStale()
	{
		if (current == null ||
				!(System.currentTimeMillis() - current.lastUpdate < minUpdateDelay &&
						isLocationCurrent(null))) {
			requestUpdate();
		}
		
	}

	/**
	 * The provider selected in the settings (cfg_weather_provider).
	 */
	public static WeatherProvider getProvider() {
		return WeatherProviders.getSelected();
	}

	/**
	 * The last stored record without requesting an update; null before any was loaded.
	 */
	public static WeatherInfo getLastWeatherInfo() {
		return current;
	}

	public synchronized static boolean hasListeners() {
		return !listeners.isEmpty();
	}


	/**
	 * A changed interval reschedules the alarm at once when listeners exist.
	 */
	public synchronized static void setUpdateInterval(long interval) {
		if (updateInterval != interval) {
			Logger.debug("weatherSetUpdateInterval to %s", interval);
			updateInterval = interval;
			if (!listeners.isEmpty()) {  
				scheduleAlarm(0);
			}
		}
	}
	
	/**
	 * Duplicates are ignored, and only the first listener schedules the alarm.
	 */
	public synchronized static void addListener(Object listener) {
		if (!listeners.contains(listener)) {
			boolean empty = listeners.isEmpty();   
			listeners.add(listener);
			if (empty) {
				scheduleAlarm(0);
			}
		}
	}
	
	/**
	 * Cancels the alarm only when this removal empties a set that was non-empty.
	 */
	public synchronized static void removeListener(Object listener) {
		boolean empty = listeners.isEmpty();
		listeners.remove(listener);
		if (listeners.isEmpty() && !empty) {
			cancelAlarm();
		}
	}

}
