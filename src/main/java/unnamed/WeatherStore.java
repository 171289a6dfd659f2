/*
 * Keeps one DayWeather record in memory and in a serialized file, read lazily on first access.
 * requestUpdate starts the service. Each update command runs on one worker thread, which refreshes
 * the location, fetches from the selected provider when forced or stale, persists the result and
 * schedules the next alarm while listeners remain. Events and each command's StartRequest are
 * handled on the main thread.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.SystemClock;

import com.oblatia.wallpapers.base.LocationSource;
import com.oblatia.wallpapers.fx.color.app.FxColorAppHost;
import com.oblatia.wallpapers.fx.color.free.R;
import com.oblatia.weather.WeatherProviders;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tiny.lib.misc.App;
import tiny.lib.misc.utils.IntentUtils;
import tiny.lib.misc.utils.StringUtils;

/**
 * Base of the service that keeps the widget and info-screen weather: fetches DayWeather from the
 * selected provider on a worker thread, stores it, posts "weather.updating"/"weather.updated" and
 * re-fetches every update interval while listeners are registered. The concrete service is the
 * class bound to WeatherStore.
 */
public abstract class WeatherStore extends Service {

	public static final String ACTION_UPDATE = "weather_update";
	public static final String EXTRA_FORCE = "force";

	private static final String STORE_FILE = "day_weather.dat";
	/**
	 * Lower bound for every alarm delay, so a nearly stale record or a tiny interval never
	 * reschedules at once.
	 */
	private static final long MIN_DELAY = 30 * 1000;
	/**
	 * Used after a failed or empty fetch instead of the full update interval.
	 */
	private static final long RETRY_DELAY = 5 * 60 * 1000;

	private static DayWeather current;
	private static boolean loaded;
	private static volatile boolean updating;
	private static final ArrayList<WeatherListener> listeners = new ArrayList<WeatherListener>();
	/**
	 * Weak, so the static field does not keep a destroyed service alive; resetLocationName reaches
	 * the running instance through it.
	 */
	private static WeakReference<WeatherStore> running;
	private static PendingIntent alarmIntent;

	private Handler worker;

	/*
	 * Statics
	 */

	/**
	 * The stored weather, null while none was ever fetched.
	 */
	public static synchronized DayWeather getCurrent() {
		// The flag, not a null check, guards the disk read, so a missing or unreadable file is
		// read only once and null is kept afterwards.
		if (!loaded) {
			loaded = true;
			current = restore();
		}
		return current;
	}

	public static DayWeather current() {
		return getCurrent();
	}

	/**
	 * The stored weather, or an empty record (lastUpdate 0) while none was fetched.
	 */
	public static DayWeather getStored() {
		DayWeather w = getCurrent();
		return w != null ? w : new DayWeather();
	}

	public static WeatherProvider getProvider() {
		return WeatherProviders.getSelected();
	}

	public static boolean isUpdating() {
		return updating;
	}

	/**
	 * Keeps the weather updated while registered; the first listener starts the cycle.
	 */
	public static void register(WeatherListener listener) {
		boolean first;
		synchronized (listeners) {
			if (listeners.contains(listener)) {
				return;
			}
			first = listeners.isEmpty();
			listeners.add(listener);
		}
		// The request runs outside the lock and only for the first listener; later ones rely on
		// the alarm that this fetch schedules.
		if (first) {
			requestUpdate(false);
		}
	}

	public static void unregister(WeatherListener listener) {
		boolean empty;
		synchronized (listeners) {
			if (!listeners.remove(listener)) {
				return;
			}
			empty = listeners.isEmpty();
		}
		// With the last listener gone the alarm is cancelled; a fetch already running still
		// finishes but schedules nothing, because hasListeners is then false.
		if (empty) {
			cancelAlarm();
		}
	}

	static boolean hasListeners() {
		synchronized (listeners) {
			return !listeners.isEmpty();
		}
	}

	/**
	 * The location or the provider may have changed: fetches when no weather is stored or it is for
	 * another place or provider.
	 */
	public static void refreshLocation() {
		DayWeather cur = getCurrent();
		GpsFix fix = LocationSource.getInstance().getCurrentLocation();
		if (!fix.hasValidRange()) {
			return;
		}
		String hash = getProvider().getLocationHash(fix.toLocation());
		// Example: a stored hash from another place or provider differs from the new hash, so a
		// forced fetch runs even when the record is recent.
		if (cur == null || !StringUtils.equalsNullSafe(hash, cur.locationHash)) {
			requestUpdate(true);
		}
	}

	/**
	 * The place-name setting changed: renames the stored weather.
	 */
	public static void resetLocationName() {
		DayWeather cur = getCurrent();
		if (cur == null) {
			return;
		}
		// Locked on the class like the write in update, so a rename and the worker's replacement
		// of the record do not interleave their file writes.
		synchronized (WeatherStore.class) {
			cur.locationName = locationNameFor(cur, LocationSource.getInstance().getCurrentLocation());
			persist(cur);
		}
		// Main-thread listeners get the same event as after a fetch, and the running service, if
		// any, redraws.
		App.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				EventBus.post("weather.updated");
				WeatherStore store = running != null ? running.get() : null;
				if (store != null) {
					store.refreshWeather();
				}
			}
		});
	}

	/**
	 * Starts the weather service for a fetch; without force fresh weather is kept.
	 */
	public static void requestUpdate(boolean force) {
		App.startService(updateIntent().putExtra(EXTRA_FORCE, force));
	}

	private static Intent updateIntent() {
		return IntentUtils.createIntentFor(WeatherStore.class).setAction(ACTION_UPDATE);
	}

	private static String locationNameFor(DayWeather w, GpsFix fix) {
		FxColorAppHost prefs = FxColorAppHost.getInstance();
		String source = prefs.getStringOrDefault(R.string.cfg_location_name_source, R.string.def_location_name_source);
		String fixName = fix != null ? fix.getSource() : null;
		// The fix's name wins only when the name-source setting is "location" and the fix has a
		// name; otherwise the provider's name is used, falling back to the fix's name.
		if ("location".equals(source) && !StringUtils.isEmpty(fixName)) {
			return fixName;
		}
		return !StringUtils.isEmpty(w.providerLocationName) ? w.providerLocationName : fixName;
	}

	private static File storeFile() {
		return new File(App.getContext().getFilesDir(), STORE_FILE);
	}

	private static DayWeather restore() {
		File f = storeFile();
		if (!f.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(f));
			return (DayWeather) in.readObject();
		} catch (Exception e) {
			Logger.error("restoring weather failed", e);
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception ignored) {
			}
		}
	}

	private static void persist(DayWeather w) {
		ObjectOutputStream out = null;
		try {
			File f = storeFile();
			// A failed write is only logged, so the in-memory record stays current while the file
			// may be older.
			f.getParentFile().mkdirs();
			out = new ObjectOutputStream(new FileOutputStream(f));
			out.writeObject(w);
		} catch (Exception e) {
			Logger.error("storing weather failed", e);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception ignored) {
			}
		}
	}

	private static long getUpdateInterval() {
		return FxColorAppHost.getInstance().getUpdateInterval();
	}

	private static synchronized PendingIntent getAlarmIntent() {
		if (alarmIntent == null) {
			// The alarm intent has no force extra, so a fetch started by an alarm reads force as
			// false and keeps fresh weather.
			alarmIntent = PendingIntent.getService(App.getContext(), 1, updateIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
		}
		return alarmIntent;
	}

	private static void scheduleAlarm(long delay) {
		AlarmManager am = (AlarmManager) App.getSystemService(Context.ALARM_SERVICE);
		// set replaces an earlier alarm for the same PendingIntent, so only the latest schedule
		// fires; the elapsed wakeup clock fires even while the device sleeps.
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, getAlarmIntent());
		Logger.debug("weather store alarm in %.2f mins", delay / 60000d);
	}

	private static void cancelAlarm() {
		AlarmManager am = (AlarmManager) App.getSystemService(Context.ALARM_SERVICE);
		am.cancel(getAlarmIntent());
	}

	static void onRequestDone(StartRequest request) {
		// Only commands the store took may stop the service, and only when no listener needs the
		// next alarm; stopSelf with a start id does nothing if a newer command has arrived.
		if (request.stopWhenDone && !hasListeners()) {
			request.service.stopSelf(request.startId);
		}
	}

	/*
	 * Service
	 */

	@Override
	public void onCreate() {
		super.onCreate();
		// onDestroy clears this only while it still points to this instance.
		running = new WeakReference<WeatherStore>(this);
		HandlerThread ht = new HandlerThread("weather-store");
		ht.setDaemon(true);
		ht.start();
		worker = new Handler(ht.getLooper());
	}

	@Override
	public void onDestroy() {
		worker.getLooper().quit();
		if (running != null && running.get() == this) {
			running = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		StartRequest request = new StartRequest(this, startId);
		onStartCommand(intent, flags, startId, request);
		return START_NOT_STICKY;
	}

	/**
	 * Handles the store's own command; true when the command was taken. The request is done when
	 * the fetch has ended.
	 */
	protected boolean onStartCommand(Intent intent, int flags, int startId, final StartRequest request) {
		if (intent == null || !ACTION_UPDATE.equals(intent.getAction())) {
			return false;
		}
		final boolean force = intent.getBooleanExtra(EXTRA_FORCE, false);
		// Marks the command as the store's own, so onRequestDone may stop the service once the
		// fetch ends.
		request.stopWhenDone = true;
		worker.post(new Runnable() {
			@Override
			public void run() {
				update(force, request);
			}
		});
		return true;
	}

	/**
	 * Changes fetched weather before it is stored; temperatures are in degrees Celsius.
	 */
	protected void adjustWeather(DayWeather weather) {
	}

	/**
	 * Called on the main thread after the stored weather changed.
	 */
	protected void refreshWeather() {
	}

	private static boolean isFresh(DayWeather w, String hash) {
		// Example: with a 60-minute interval, a record for the same hash updated 45 minutes ago is
		// fresh; one updated 61 minutes ago, or for another hash, is not.
		return w != null && StringUtils.equalsNullSafe(hash, w.locationHash)
				&& System.currentTimeMillis() - w.lastUpdate < getUpdateInterval();
	}

	private void setUpdating(boolean value) {
		updating = value;
		App.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				EventBus.post("weather.updating");
			}
		});
	}

	private void update(boolean force, final StartRequest request) {
		long delay = getUpdateInterval();
		boolean changed = false;
		setUpdating(true);
		try {
			LocationSource location = LocationSource.getInstance();
			if (!location.isOverriden()) {
				location.update(false);
			}
			GpsFix fix = location.getCurrentLocation();
			WeatherProvider provider = getProvider();
			DayWeather cur = getCurrent();
			if (!fix.hasValidRange()) {
				Logger.debug("weather store: no location");
			} else if (force || !isFresh(cur, provider.getLocationHash(fix.toLocation()))) {
				DayWeather w = provider.fetchDayWeather(fix);
				// A null result or one without lastUpdate counts as a failure: the stored record
				// is kept and the next try comes after RETRY_DELAY.
				if (w != null && w.lastUpdate > 0) {
					w.locationName = locationNameFor(w, fix);
					adjustWeather(w);
					synchronized (WeatherStore.class) {
						current = w;
						loaded = true;
						persist(w);
					}
					changed = true;
				} else {
					delay = RETRY_DELAY;
				}
			} else {
				// Weather is fresh, so the alarm is timed for when it goes stale. Example: with a
				// 60-minute interval and an update 59.9 minutes ago this gives 6 seconds, which is
				// raised to 30.
				delay = Math.max(MIN_DELAY, getUpdateInterval() - (System.currentTimeMillis() - cur.lastUpdate));
			}
		} catch (Exception e) {
			Logger.error("weather store update failed", e);
			delay = RETRY_DELAY;
		} finally {
			updating = false;
		}
		if (hasListeners()) {
			// Rescheduled after every command while listeners exist, so the cycle continues after
			// failures too.
			scheduleAlarm(Math.max(MIN_DELAY, delay));
		}
		final boolean weatherChanged = changed;
		App.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// "weather.updated" is posted even when nothing changed, so screens can leave
				// their updating state; refreshWeather runs only for a new record.
				EventBus.post("weather.updating");
				EventBus.post("weather.updated");
				if (weatherChanged) {
					refreshWeather();
				}
				// Done last, after the events, so the service cannot stop before the results are
				// announced.
				request.done();
			}
		});
	}
}
