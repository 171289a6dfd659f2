/*
 * Gives static access to one application context, a Handler bound to the main looper, and a
 * registry keyed by class. Every context method dereferences the static context, so each throws
 * NullPointerException if called before setContext. The registry holds two maps: keys bound to
 * implementation classes, and keys bound to ready objects. getInstance checks the objects first,
 * then builds one from the bound class through createInstance and caches it, so later calls return
 * that same object. All registry methods are static synchronized on App, so the subclasses that
 * only rename App share the same lock and maps.
 */
package tiny.lib.misc;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import tiny.lib.misc.utils.TaskExecutor;
import unnamed.Logger;

/**
 * Process-wide static facade: the application context, the main thread handler and a registry
 * that binds base types to the flavour's implementations (a Class value binds a type, any other
 * value an instance). ExApplication sets the context before anything else runs.
 */
public class App {

	/**
	 * Public and writable; setContext replaces it, and the delegating methods below read it on
	 * every call rather than caching what it returns.
	 */
	public static Context context;

	/**
	 * Created when the class loads, but bound to the main looper, so posted work runs on the UI
	 * thread whichever thread first touches App.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Maps a key type to the class that resolveClass and createInstance use for it; reads and
	 * writes happen only under the App class lock.
	 */
	private static final HashMap<Class, Class> types = new HashMap<Class, Class>();
	/**
	 * Maps a key type to its object, whether registered directly or cached by getInstance; guarded
	 * by the same lock as types.
	 */
	private static final HashMap<Class, Object> instances = new HashMap<Class, Object>();

	protected App() {
	}

	public static void setContext(Context ctx) {
		context = ctx;
	}

	/* context */

	public static Context getContext() {
		return context;
	}

	public static Resources getResources() {
		return context.getResources();
	}

	public static String getString(int resId) {
		return context.getString(resId);
	}

	public static boolean getBoolean(int resId) {
		return context.getResources().getBoolean(resId);
	}

	public static int getInteger(int resId) {
		return context.getResources().getInteger(resId);
	}

	public static String getPackageName() {
		return context.getPackageName();
	}

	public static String getMarketPackageName() {
		return context.getPackageName();
	}

	public static PackageManager getPackageManager() {
		return context.getPackageManager();
	}

	public static ContentResolver getContentResolver() {
		return context.getContentResolver();
	}

	public static Object getSystemService(String name) {
		return context.getSystemService(name);
	}

	public static void sendBroadcast(Intent intent) {
		context.sendBroadcast(intent);
	}

	public static Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		return context.registerReceiver(receiver, filter);
	}

	public static void unregisterReceiver(BroadcastReceiver receiver) {
		context.unregisterReceiver(receiver);
	}

	public static void startActivity(Intent intent) {
		context.startActivity(intent);
	}

	public static ComponentName startService(Intent intent) {
		return context.startService(intent);
	}

	public static Object logTarget() {
		return context;
	}

	/* main thread */

	public static Looper getLooper() {
		return Looper.getMainLooper();
	}

	public static Handler getHandler() {
		return handler;
	}

	public static boolean isUiThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	public static void runOnUiThread(Runnable r) {
		// On the main thread the runnable runs at once, before this call returns; from any other
		// thread it is queued behind the main looper's pending messages.
		if (isUiThread()) {
			r.run();
		} else {
			handler.post(r);
		}
	}

	public static void post(Runnable r) {
		handler.post(r);
	}

	public static void postDelayed(Runnable r, long delayMillis) {
		handler.postDelayed(r, delayMillis);
	}

	public static void removeCallbacks(Runnable r) {
		handler.removeCallbacks(r);
	}

	public static void execute(Runnable r) {
		TaskExecutor.submit(r);
	}

	/* registry */

	public static void register(Class key, Object value) {
		// A Class value always counts as an implementation type, so a Class object itself can
		// never be stored as an instance through this method.
		if (value instanceof Class) {
			registerType(key, (Class) value);
		} else {
			registerInstance(key, value);
		}
	}

	public static synchronized void registerType(Class key, Class impl) {
		types.put(key, impl);
	}

	public static synchronized void registerInstance(Class key, Object instance) {
		instances.put(key, instance);
	}

	public static synchronized boolean hasInstance(Class key) {
		return instances.containsKey(key);
	}

	public static synchronized boolean hasFactory(Class key) {
		return types.containsKey(key);
	}

	/**
	 * The registered instance; with only a type bound, one instance of it is made and kept.
	 */
	public static synchronized <T> T getInstance(Class<T> key) {
		Object instance = instances.get(key);
		// When createInstance fails it returns null and nothing is cached, so the next call for
		// the same key tries the construction again.
		if (instance == null && types.containsKey(key)) {
			// The constructor runs while the App lock is held; the lock is reentrant, so a
			// constructor that calls back into the registry on the same thread does not block.
			instance = createInstance(key);
			if (instance != null) {
				instances.put(key, instance);
			}
		}
		return (T) instance;
	}

	public static <T> T getService(Class<T> key) {
		return getInstance(key);
	}

	public static <T> T getComponent(Class<T> key) {
		return getInstance(key);
	}

	public static <T> T getImplementation(Class<T> key) {
		return getInstance(key);
	}

	/**
	 * The class registered for cls, or cls itself.
	 */
	public static synchronized Class resolveClass(Class cls) {
		// Follows only one binding: with A bound to B and B bound to C, resolveClass(A) returns B.
		Class impl = types.get(cls);
		return impl != null ? impl : cls;
	}

	public static String getClassName(Class cls) {
		return resolveClass(cls).getName();
	}

	public static boolean isComponentEnabled(Class cls) {
		ComponentName name = new ComponentName(context, resolveClass(cls));
		// The default state counts as enabled; only a component explicitly set to disabled returns
		// false.
		return context.getPackageManager().getComponentEnabledSetting(name)
				!= PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
	}

	/**
	 * A new object of the class registered for cls (or cls) made with its no-argument
	 * constructor; null when that fails.
	 */
	public static <T> T createInstance(Class<T> cls) {
		Class impl = resolveClass(cls);
		try {
			Constructor c = impl.getDeclaredConstructor();
			// Lets private no-argument constructors be used; any failure, including a missing
			// constructor or an exception the constructor throws, ends in the catch below.
			c.setAccessible(true);
			return (T) c.newInstance();
		} catch (Exception e) {
			Logger.error("Can't create " + impl.getName(), e);
			return null;
		}
	}

}
