package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.oblatia.wallpapers.fx.color.app.FxColorAppHost;
import com.oblatia.wallpapers.fx.color.free.R;
import com.oblatia.weather.ValueCache;
import com.oblatia.weather.WeatherService;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.weather.WeatherServer;

import tiny.lib.misc.utils.SettingsBase;
import unnamed.GpsFix;
import unnamed.LocationTracker;
import unnamed.WeatherStore;

/**
 * Test-side reset of the process-wide weather state. Robolectric runs every test of a JVM in one
 * class loader with a new Application each time, while the app keeps its singletons (settings,
 * location tracker, weather records) in statics made for one process: each test starts them again
 * on the current Application.
 */
public final class WeatherTestState {

	private WeatherTestState() {
	}

	/** The settings singleton reads the preferences of the Application it was first made with: this test's now. */
	public static void resetSettingsStore() throws Exception {
		// These are private fields of SettingsBase; the cached preferences and resources are
		// dropped so none come from the previous Application.
		FxColorAppHost prefs = FxColorAppHost.getInstance();
		set(SettingsBase.class, prefs, "context", RuntimeEnvironment.getApplication());
		set(SettingsBase.class, prefs, "preferences", null);
		set(SettingsBase.class, prefs, "resources", null);
	}

	public static void reset() throws Exception {
		resetSettingsStore();

		// Read by reflection; null when no test has made a tracker yet.
		Object tracker = get(LocationTracker.class, null, "instance");
		if (tracker != null) {
			((Handler) get(LocationTracker.class, tracker, "handler")).getLooper().quit();
			set(LocationTracker.class, null, "instance", null);
		}

		set(WeatherService.class, null, "current", null);
		set(WeatherService.class, null, "lastRequest", 0L);
		set(WeatherService.class, null, "updateInterval", 3600 * 1000L);
		set(WeatherService.class, null, "alarmIntent", null);
		((Collection<?>) get(WeatherService.class, null, "listeners")).clear();

		set(WeatherStore.class, null, "current", null);
		set(WeatherStore.class, null, "loaded", false);
		set(WeatherStore.class, null, "updating", false);
		set(WeatherStore.class, null, "running", null);
		set(WeatherStore.class, null, "alarmIntent", null);
		((Collection<?>) get(WeatherStore.class, null, "listeners")).clear();

		set(ValueCache.class, null, "instance", null);
	}

	/** Stores a city picked by hand (valid=0) under cfg_location, as the location dialogs do. */
	public static void storeCity(String name, double lat, double lon) {
		Location l = new Location((String) null);
		l.setLatitude(lat);
		l.setLongitude(lon);
		GpsFix fix = new GpsFix();
		fix.update(l);
		// Set after update, which fills the coordinates; false marks a city picked by hand.
		fix.valid = false;
		fix.setSource(name);
		FxColorAppHost.getInstance().putString(R.string.cfg_location, fix.serialize());
	}

	/** The location stored under cfg_location. */
	public static GpsFix storedLocation() {
		return new GpsFix(FxColorAppHost.getInstance().getStringOrDefault(R.string.cfg_location, R.string.def_location));
	}

	/** Binds the weather port (of the weather_base_url setting), waiting while another test JVM holds it. */
	private static <T> T onWeatherPort(Callable<T> bind) throws Exception {
		// The port is fixed, so another test JVM may hold it: retry every 200 ms for up to 120 s.
		long deadline = System.currentTimeMillis() + 120000;
		while (true) {
			try {
				return bind.call();
			} catch (BindException e) {
				if (System.currentTimeMillis() > deadline) {
					// After the deadline the last BindException is thrown; any other exception
					// passes at once.
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}

	public static WeatherServer startServer() throws Exception {
		return onWeatherPort(() -> WeatherServer.start(WeatherServer.DEFAULT_PORT));
	}

	/** The weather service down: its port taken, every connection dropped unanswered. Close to end. */
	public static Closeable serviceDown() throws Exception {
		final ServerSocket socket = onWeatherPort(() -> new ServerSocket(WeatherServer.DEFAULT_PORT, 50,
				InetAddress.getByName("127.0.0.1")));
		Thread t = new Thread(() -> {
			try {
				while (true) {
					// Each connection is closed at once with no answer; closing the socket makes
					// accept throw, which ends the thread.
					socket.accept().close();
				}
			} catch (IOException closed) {
			}
		}, "weather-down");
		// A daemon thread does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
		return socket;
	}

	/** Idles the main looper until the condition holds; fails after 30 s. */
	public static void await(String what, BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 30000;
		while (true) {
			// idle runs only what is due now; unlike TestImages.await, the looper clock is not
			// moved on.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(10);
		}
	}

	private static Field field(Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static Object get(Class<?> cls, Object target, String name) throws Exception {
		return field(cls, name).get(target);
	}

	private static void set(Class<?> cls, Object target, String name, Object value) throws Exception {
		field(cls, name).set(target, value);
	}
}
