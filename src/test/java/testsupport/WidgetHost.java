package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatia.wallpapers.fx.color.app.FxColorAppHost;
import com.oblatia.wallpapers.fx.color.appwidget.AppWidgetsService;
import com.oblatia.wallpapers.fx.color.free.R;
import com.oblatia.wallpapers.fx.color.ui.AppWidgetSettingsActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import unnamed.DayWeather;
import unnamed.WeatherStore;

/**
 * The home screen's part in the tests: reads a provider's appwidget-provider xml from its manifest
 * meta-data, binds widget ids to it with size options, sends the broadcasts the system sends to a
 * provider and runs the services the app starts.
 */
public final class WidgetHost {

	/**
	 * Ids keep growing across the tests of a JVM and are never reused.
	 */
	private static int nextId = 1;
	/**
	 * The Application the service was built for; a new Application means the old service no longer
	 * counts.
	 */
	private static Application serviceApp;
	private static ServiceController<AppWidgetsService> service;
	/**
	 * Counts across calls, as the system's start ids do.
	 */
	private static int startId;

	private WidgetHost() {
	}

	public static Application context() {
		return RuntimeEnvironment.getApplication();
	}

	public static AppWidgetManager manager() {
		return AppWidgetManager.getInstance(context());
	}

	public static ShadowAppWidgetManager shadowManager() {
		return shadowOf(manager());
	}

	/** The provider info the system builds from the receiver's android.appwidget.provider xml. */
	public static AppWidgetProviderInfo providerInfo(Class<? extends AppWidgetProvider> cls) throws Exception {
		Context ctx = context();
		ComponentName cn = new ComponentName(ctx, cls);
		// Without GET_META_DATA the receiver info carries no meta-data.
		ActivityInfo ri = ctx.getPackageManager().getReceiverInfo(cn, PackageManager.GET_META_DATA);
		int xml = ri.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
		XmlResourceParser parser = ctx.getResources().getXml(xml);
		int type;
		// Skips to the first start tag, the provider element, so its attributes are read.
		while ((type = parser.next()) != XmlResourceParser.START_TAG && type != XmlResourceParser.END_DOCUMENT) {
		}
		AttributeSet attrs = Xml.asAttributeSet(parser);
		// Indices 0 and 1 follow this array's order; a missing attribute gives 0.
		TypedArray a = ctx.getResources().obtainAttributes(attrs, new int[]{android.R.attr.minWidth, android.R.attr.minHeight});
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = cn;
		info.minWidth = a.getDimensionPixelSize(0, 0);
		info.minHeight = a.getDimensionPixelSize(1, 0);
		a.recycle();
		String configure = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "configure");
		if (configure != null) {
			info.configure = new ComponentName(ctx.getPackageName(), configure);
		}
		return info;
	}

	/**
	 * Places a widget of the provider, widthDp x heightDp on the home screen: binds a new id with
	 * these size options and tells the provider its options. Returns the id.
	 */
	public static int bind(Class<? extends AppWidgetProvider> cls, int widthDp, int heightDp) throws Exception {
		AppWidgetProviderInfo info = providerInfo(cls);
		// Registered so the manager can report the info of ids bound to it.
		shadowManager().addInstalledProvider(info);
		int id = nextId++;
		manager().bindAppWidgetIdIfAllowed(id, info.provider, new Bundle());
		setOptions(cls, id, widthDp, heightDp, AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN);
		return id;
	}

	/** The home screen gives the widget a size (dp) and host category: new options, and the provider is told. */
	public static void setOptions(Class<? extends AppWidgetProvider> cls, int id, int widthDp, int heightDp, int category)
			throws Exception {
		Bundle options = manager().getAppWidgetOptions(id);
		// Minimum and maximum are equal: the widget has one fixed size.
		options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, widthDp);
		options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, widthDp);
		options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, heightDp);
		options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, heightDp);
		options.putInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, category);
		manager().updateAppWidgetOptions(id, options);
		// The provider hears of the new options through the same broadcast the system sends.
		deliver(cls, new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
	}

	/** The intent the launcher opens the provider's configure activity with. */
	public static Intent configureIntent(int id) {
		AppWidgetProviderInfo info = manager().getAppWidgetInfo(id);
		return new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(info.configure)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
	}

	/** Opens the widget's settings as the launcher does after placing it. */
	public static AppWidgetSettingsActivity openSettings(int id) {
		AppWidgetSettingsActivity a = Robolectric.buildActivity(AppWidgetSettingsActivity.class, configureIntent(id)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/**
	 * Places a widget, accepts its settings screen with Add and lets the service draw it; returns
	 * the widget id.
	 */
	public static int add(Class<? extends AppWidgetProvider> cls, int widthDp, int heightDp) throws Exception {
		int id = bind(cls, widthDp, heightDp);
		AppWidgetSettingsActivity a = openSettings(id);
		// runService then runs whatever service starts the Add caused.
		shadowOf(a).clickMenuItem(R.id.add);
		runService();
		return id;
	}

	/** The widget as the home screen shows it (null before its first update). */
	public static View view(int id) {
		return shadowManager().getViewFor(id);
	}

	public static String text(int id, int viewId) {
		return ((TextView) view(id).findViewById(viewId)).getText().toString();
	}

	/** The clock image of the widget. */
	public static Bitmap clock(int id) {
		// Expects the clock image to be a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) view(id).findViewById(R.id.clock_image)).getDrawable()).getBitmap();
	}

	/** Pixels drawn (not transparent). */
	public static int drawnPixels(Bitmap b) {
		int n = 0;
		for (int y = 0; y < b.getHeight(); y++) {
			for (int x = 0; x < b.getWidth(); x++) {
				// Partly transparent pixels count as drawn.
				if (Color.alpha(b.getPixel(x, y)) > 0) {
					n++;
				}
			}
		}
		return n;
	}

	/** A system broadcast (time tick, battery...) reaches the receivers registered for it. */
	public static void broadcast(Intent intent) {
		// Receivers may start the widgets service, so it is run after the broadcast.
		context().sendBroadcast(intent);
		runService();
	}

	/**
	 * The widget is removed from the home screen: the host deletes its id (Robolectric's manager
	 * has no deleteAppWidgetId, so its binding is dropped here) and the system tells the provider.
	 */
	public static void delete(Class<? extends AppWidgetProvider> cls, int id) throws Exception {
		// The shadow's private map of bound widgets, keyed by id.
		Map<Integer, ?> bound = ReflectionHelpers.getField(shadowManager(), "widgetInfos");
		bound.remove(id);
		deliver(cls, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
	}

	/** A broadcast delivered to the manifest receiver (an explicit one, as the system sends). */
	public static void deliver(Class<? extends AppWidgetProvider> cls, Intent intent) throws Exception {
		intent.setComponent(new ComponentName(context(), cls));
		// A new provider instance for each broadcast, as the system makes for manifest receivers.
		cls.newInstance().onReceive(context(), intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the widgets service for the starts the app asked for since the last call (Robolectric
	 * only records them), as the system does: one instance, created on the first start, gets every
	 * start command, and is destroyed once it stops itself with the latest start id.
	 */
	public static void runService() {
		Application app = RuntimeEnvironment.getApplication();
		// Each test has a new Application; the service of an earlier one is dropped without being
		// destroyed.
		if (app != serviceApp) {
			serviceApp = app;
			service = null;
		}
		// Idles first so starts posted to the looper are recorded before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			// Only AppWidgetsService starts are run; other recorded starts are taken and dropped.
			if (i.getComponent().getClassName().equals(AppWidgetsService.class.getName())) {
				if (service == null) {
					service = Robolectric.buildService(AppWidgetsService.class, i).create();
				}
				// Start ids run 1, 2, 3 and so on across calls; flags are 0.
				service.withIntent(i).startCommand(0, ++startId);
				shadowOf(Looper.getMainLooper()).idle();
				// Checked after every start, so once the service stops itself the next start
				// creates a new instance.
				stopIfStoppedItself();
			}
		}
		stopIfStoppedItself();
	}

	private static void stopIfStoppedItself() {
		// Only stopping with the latest start id ends the service; an older id leaves it running,
		// as stopSelf(int) does on the system.
		if (service != null && shadowOf(service.get()).isStoppedBySelf() && shadowOf(service.get()).getStopSelfId() == startId) {
			service.destroy();
			service = null;
		}
	}

	/** True while the service started by runStartedServices has not stopped itself. */
	public static boolean serviceRunning() {
		// Also false when the service belongs to an earlier test's Application.
		return service != null && serviceApp == RuntimeEnvironment.getApplication();
	}

	/**
	 * Places the manual location the weather is fetched for (a GpsFix as the location setting
	 * stores it: latitude;longitude (west positive);manual;time;source;label).
	 */
	public static void setManualLocation(String serializedFix) {
		FxColorAppHost prefs = FxColorAppHost.getInstance();
		// commit writes at once; idle runs what change listeners posted.
		prefs.getPreferences().edit().putString(prefs.getString(R.string.cfg_location), serializedFix).commit();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Asks the weather service for fresh weather and runs it until the stored weather is replaced
	 * (the fetch runs on the service's worker thread), then lets the main thread hand it on.
	 */
	public static DayWeather fetchWeather() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		// A different object from this one shows that the update has landed.
		DayWeather before = WeatherStore.getCurrent();
		WeatherStore.requestUpdate(true);
		// At most 1000 rounds with a 10 ms sleep each, so at least 10 s before giving up.
		for (int i = 0; i < 1000; i++) {
			runService();
			DayWeather now = WeatherStore.getCurrent();
			// Compared by identity, and only once the store no longer marks itself updating.
			if (now != null && now != before && !WeatherStore.isUpdating()) {
				// A short pause, then the main thread and any service starts it causes are run, so
				// listeners have the new weather.
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
				runService();
				return now;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no weather from the stand-in server");
	}
}
