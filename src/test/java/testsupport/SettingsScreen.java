package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;

/**
 * Opens a settings screen the way the system does and works it as a user: rows tapped in its list,
 * views found in its dialogs. The "fx.color" file is the one every settings screen and the renderer use.
 */
public final class SettingsScreen {

	private SettingsScreen() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * This device runs live wallpapers and has the system's live wallpaper picker (Robolectric's
	 * package manager declares neither).
	 */
	public static void liveWallpaperDevice() throws Exception {
		ShadowPackageManager pm = shadowOf(app().getPackageManager());
		pm.setSystemFeature("android.software.live_wallpaper", true);
		ComponentName picker = new ComponentName("com.android.wallpaper.livepicker", "com.android.wallpaper.livepicker.LiveWallpaperChange");
		pm.addActivityIfNotPresent(picker);
		// The picker answers both actions by which a live wallpaper app may open it.
		IntentFilter filter = new IntentFilter("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
		filter.addAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(picker, filter);
	}

	/**
	 * The device's wallpaper service shows this image as a static home-screen wallpaper
	 * (Robolectric's answers that wallpapers are not supported and has no image).
	 */
	public static void staticWallpaper(final File image) throws Exception {
		// Called first so the static sGlobals exists before its service field is replaced.
		WallpaperManager.getInstance(app());
		Class<?> service = Class.forName("android.app.IWallpaperManager");
		// The interface is hidden from the SDK, so it is loaded by name and answered by a dynamic
		// proxy.
		Object proxy = Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] {service}, (p, m, args) -> {
			switch (m.getName()) {
			case "isWallpaperSupported":
				return true;
			case "getWallpaperWithFeature":
				return ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY);
			case "asBinder":
				return new Binder();
			default:
				// Any other call gets a neutral answer: false for boolean, 0 for int, null
				// otherwise.
				return m.getReturnType() == boolean.class ? Boolean.FALSE : m.getReturnType() == int.class ? Integer.valueOf(0) : null;
			}
		});
		Object globals = ReflectionHelpers.getStaticField(WallpaperManager.class, "sGlobals");
		// sGlobals is shared by every WallpaperManager of the process, so all of them now talk to
		// the proxy.
		ReflectionHelpers.setField(globals, "mService", proxy);
	}

	public static <T extends Activity> ActivityController<T> open(Class<T> cls) {
		ActivityController<T> c = Robolectric.buildActivity(cls, new Intent(app(), cls)).setup();
		idle();
		return c;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE.
		return app().getSharedPreferences("fx.color", 0);
	}

	public static Preference pref(PreferenceActivity a, int keyRes) {
		Preference p = a.findPreference(a.getString(keyRes));
		if (p == null) {
			fail("no preference " + a.getString(keyRes));
		}
		return p;
	}

	/** Whether the screen's list shows a row for the preference. */
	public static boolean listed(PreferenceActivity a, Preference p) {
		ListAdapter adapter = a.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Compared by identity: the adapter's items are the Preference objects themselves.
			if (adapter.getItem(i) == p) {
				return true;
			}
		}
		return false;
	}

	/** Taps the row of the preference in the screen's list. */
	public static void tap(PreferenceActivity a, Preference p) {
		ListView list = a.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == p) {
				// Idles so the dialogs or screens the click opened exist when this returns.
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				idle();
				return;
			}
		}
		fail("no row for " + p.getKey());
	}

	/** The row view of the preference as the list shows it (the list is laid out on screen). */
	public static View row(PreferenceActivity a, Preference p) {
		ListView list = a.getListView();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only laid-out children are searched: child i shows position first visible + i.
			if (list.getItemAtPosition(list.getFirstVisiblePosition() + i) == p) {
				return list.getChildAt(i);
			}
		}
		fail("no row on screen for " + p.getKey());
		// fail throws; the return only lets the method end.
		return null;
	}

	/** The item view now showing this position (the list recycles its views as it lays them out). */
	public static View itemAt(AdapterView<?> list, int position) {
		// With position 3 first on screen, position 5 is child 2; a position not laid out gives
		// null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/**
	 * Taps the item at this position of a horizontal list, after dragging the list until the item is
	 * in view.
	 */
	public static void tapItem(AdapterView<?> list, int position) {
		long t = SystemClock.uptimeMillis();
		// Every touch goes through the vertical middle of the list.
		float y = list.getHeight() / 2f, w = list.getWidth();
		while (list.getLastVisiblePosition() < position || list.getFirstVisiblePosition() > position) {
			// The drag starts at the edge away from the item: 5 px short of the right edge to the
			// middle scrolls toward later items, from the left edge toward earlier ones.
			float from = list.getLastVisiblePosition() < position ? w - 5 : 5;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, w / 2f, y, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, w / 2f, y, 0));
			// Each drag starts 1 s after the last, so they count as separate gestures.
			t += 1000;
		}
		View item = itemAt(list, position);
		// The centre of the item in the list's own coordinates.
		float x = item.getLeft() + item.getWidth() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A 50 ms press is a tap, not a long press.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** The first view of this type under root, or null. */
	public static <V extends View> V find(View root, Class<V> type) {
		// Depth-first, and root itself counts.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				V v = find(g.getChildAt(i), type);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}
}
