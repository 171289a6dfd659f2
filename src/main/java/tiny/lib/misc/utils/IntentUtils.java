/*
 * Builds and starts platform intents: store pages with a web fallback, the live wallpaper chooser,
 * image picking and component intents. Each method that starts an activity first asks the package
 * manager, through canHandleIntent, whether an activity matches. When no Activity is given, these
 * methods start from the application context and add FLAG_ACTIVITY_NEW_TASK, which Android
 * requires outside an activity. ExBroadcastReceiver registers itself for a list of actions and
 * forwards each broadcast to a Callback.
 */
package tiny.lib.misc.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import tiny.lib.misc.App;

public final class IntentUtils {
	public static void openMarketDetails(Activity activity,
			String packageName) {
		Uri uri = Uri.parse("market://details?id=" + packageName);
		Intent intent = new Intent("android.intent.action.VIEW", uri);
		// Starting from a non-activity context needs a new task, so the flag is added only when
		// activity is null.
		if (activity == null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		Context launcher = activity == null ? App.getContext() : activity;
		if (canHandleIntent(intent)) {
			launcher.startActivity(intent);
		} else {
			// no market app installed, open the web page instead
			uri = Uri.parse("https://market.android.com/details?id="
					+ packageName + "&feature=search_result");
			intent = new Intent("android.intent.action.VIEW", uri);
			if (activity == null) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			(activity == null ? App.getContext() : activity).startActivity(intent);
		}
	}

	/**
	 * Follows the same flow as openMarketDetails, but searches by publisher name instead of
	 * opening a package page.
	 */
	public static void openMarketSearch(Activity activity,
			String publisher) {
		Uri uri = Uri.parse("market://search?q=pub:" + publisher);
		Intent intent = new Intent("android.intent.action.VIEW", uri);
		if (activity == null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		Context launcher = activity == null ? App.getContext() : activity;
		if (canHandleIntent(intent)) {
			launcher.startActivity(intent);
		} else {
			// no market app installed, open the web page instead
			uri = Uri.parse("https://market.android.com/search?q=pub:"
					+ publisher);
			intent = new Intent("android.intent.action.VIEW", uri);
			if (activity == null) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			(activity == null ? App.getContext() : activity).startActivity(intent);
		}
	}

	/**
	 * MATCH_DEFAULT_ONLY limits results to activities that accept the DEFAULT category, which are
	 * the ones startActivity can resolve for an implicit intent.
	 */
	public static boolean canHandleIntent(Intent intent) {
		PackageManager pm = App.getPackageManager();
		List activities = pm.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return activities.size() > 0;
	}

	/**
	 * Returns false without launching when nothing handles the chooser action; true means the
	 * start call was made.
	 */
	public static boolean openLiveWallpaperChooser(Activity activity) {
		Intent intent = new Intent("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
		if (!canHandleIntent(intent))
			return false;
		if (activity == null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			App.startActivity(intent);
		} else
			activity.startActivity(intent);
		return true;
	}

	public static boolean hasLiveWallpaperSupport() {
        PackageManager pm = App.getPackageManager();
        // The system feature is checked first; devices without it still count if some activity
        // handles the chooser action.
        boolean hasNatively = pm.hasSystemFeature("android.software.live_wallpaper");
        if (hasNatively) return hasNatively;
        Intent testIntent = new Intent("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
        return canHandleIntent(testIntent);
    }

	/**
	 * Makes intent a request to pick an openable image.
	 */
	public static void setupImagePick(Intent intent) {
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
	}

	public static Intent createIntentFor(Class cls) {
		return new Intent(App.getContext(), App.resolveClass(cls));
	}

	public static class ExBroadcastReceiver extends BroadcastReceiver {
		private Callback listener;
		private Context context;

		public static IntentUtils.ExBroadcastReceiver register(
				Callback listener, String... actions) {
			IntentUtils.ExBroadcastReceiver receiver = new IntentUtils.ExBroadcastReceiver(
					App.getContext(), listener);
			// With no actions, the receiver is returned without being registered and never
			// receives broadcasts.
			if ((actions == null) || (actions.length <= 0))
				return receiver;
			IntentFilter actionsFilter = new IntentFilter();
			Iterator actionsIterator = Arrays.asList(actions).iterator();
			while (actionsIterator.hasNext()) {
				String action = (String) actionsIterator.next();
				actionsFilter.addAction(action);
			}
			// Registration goes through App, while unregister uses the context stored here, which
			// was taken from App.getContext().
			App.registerReceiver(receiver, actionsFilter);
			return receiver;
		}

		private ExBroadcastReceiver(Context context, Callback listener) {
			this.listener = listener;
			this.context = context;
		}

		/**
		 * Every matched action triggers the same callback; the intent itself is not passed on.
		 */
		public void onReceive(Context context, Intent intent) {
			if(listener != null) {
				listener.invoke();
			}
		}

		/**
		 * Valid only after register added at least one action, since Android throws
		 * IllegalArgumentException for a receiver that is not registered.
		 */
		public final void unregister() {
			context.unregisterReceiver(this);
		}
	}
}
