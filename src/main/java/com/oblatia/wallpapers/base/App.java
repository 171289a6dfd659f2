/*
 * Sets up the process-wide state the wallpaper code relies on and hands it to the native library.
 * onCreate starts logging, registers the location source and crop-activity provider, and loads the
 * "jni" library. It then calls nInitAppEnv with the installed package path, the cache directory,
 * the screen density and a status bar height. That height is computed once by getStatusBarHeight
 * and cached in a static field. The rest of the class offers static access to analytics and the
 * RenderSettings service, and first-run flags kept in the "app_state" preferences.
 */
package com.oblatia.wallpapers.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;

import com.pelmetix.lib.preference.TargetClassProvider;
import com.pelmetix.lib.utils.DisplayUtils;
import com.pelmetix.lib.utils.ThemeUtils;
import com.oblatia.wallpapers.fx.color.free.R;
import com.oblatia.wallpapers.utils.NativeLogCollector;
import com.oblatia.wallpapers.utils.RenderSettings;

import java.util.Arrays;

import tiny.lib.misc.AppGlobals;
import tiny.lib.misc.ExApplication;
import tiny.lib.misc.utils.NativeLoader;
import tiny.lib.misc.utils.ResourceIds;
import unnamed.Analytics;
import unnamed.LocationTracker;
import unnamed.Logger;

public class App extends ExApplication {
	
	/**
	 * Computes the height lazily under a class lock and caches it; -1 means not computed yet. A
	 * screen that is not xlarge, or any screen before Gingerbread, always gets a status bar
	 * height. An xlarge screen gets one only if its pixel height is in commonScreenHeights. For
	 * example, an xlarge screen 800 px tall gets the height, but one 752 px tall gets 0. The
	 * height comes from the internal status_bar_height dimension, or 25 dp if that resource id
	 * resolves to 0.
	 */
	private static int getStatusBarHeight () {
		if(statusBarHeight < 0) {
			synchronized (App.class) {
				if(statusBarHeight < 0) {
					boolean isBrokenLwp = !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
							&& (AppGlobals.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
							== Configuration.SCREENLAYOUT_SIZE_XLARGE);
					if(!isBrokenLwp) {
						Point size = DisplayUtils.getScreenSize();
						// binarySearch needs commonScreenHeights sorted ascending; an unsorted
						// table would give wrong results.
						isBrokenLwp = Arrays.binarySearch(commonScreenHeights, size.y) >= 0;
					}
					
	                if(isBrokenLwp) {
	                    final int resid = ResourceIds.getResourceId("com.android.internal.R.dimen.status_bar_height");
	                    if(resid != 0) 
	                        statusBarHeight = AppGlobals.getResources().getDimensionPixelSize(resid);
	                    else //default value
	                        statusBarHeight = ThemeUtils.dpToPx(25);
	                } else {
	                	statusBarHeight = 0;
	                }
				}
			}
		}
		
		return statusBarHeight;
	}
	
	public static final long startTime = System.currentTimeMillis();
	
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.init();
				
		AppGlobals.registerType(LocationTracker.class, LocationSource.class);
		AppGlobals.registerInstance(TargetClassProvider.class, new CropActivityProvider(this));
		
		//native logger
		Logger.setNativeCollector(NativeLogCollector.class);
		
		// The library has to be loaded before nInitAppEnv is called below, or that native call
		// cannot be resolved.
		NativeLoader.loadLibrary("jni");
		
		final PackageManager pm = getPackageManager();
        final String packageName = AppGlobals.getPackageName();
        
        ApplicationInfo ai = null;
        try {
            // The sourceDir of this package is passed to native code as its resource path, so a
            // failed lookup stops start-up with a RuntimeException.
            ai = pm.getApplicationInfo(packageName, 0);
        } catch (NameNotFoundException ex) {
            ex.printStackTrace();
            throw new RuntimeException("Unable to locate assets, aborting...");
        }
		
        final String sourceDir = ai.sourceDir;
               
        int dpi = getResources().getDisplayMetrics().densityDpi;

		nInitAppEnv(sourceDir, getCacheDir().getAbsolutePath(), dpi, getStatusBarHeight());
	}
		
	public static App getInstance () {
		// Casts the global context; this throws ClassCastException unless that context is an App.
		return (App) AppGlobals.getContext();
	}

	public static Analytics getAnalytics () {
		return analytics;
	}

	public void trackEvent (Activity activity, String event) {
		analytics.trackEvent(activity, event);
	}

	public void trackEvent (Activity activity, String event, String label) {
		analytics.trackEvent(activity, event, label);
	}

	public void trackActivity (Activity activity) {
		analytics.trackActivity(activity);
	}

	/**
	 * True the first time the widget settings ask; it records that the welcome is shown.
	 */
	public boolean shouldShowWelcome () {
		return firstTime("welcome_widgets");
	}

	/**
	 * True the first time the weather screen asks; it records that the welcome is shown.
	 */
	public boolean isFirstLaunch () {
		return firstTime("welcome_weather");
	}

	/**
	 * Reads the flag, defaulting to false, and sets it on the first call. commit writes
	 * synchronously, so every later call for the same key returns false, even right away.
	 */
	private boolean firstTime (String key) {
		SharedPreferences prefs = getSharedPreferences("app_state", Context.MODE_PRIVATE);
		boolean first = !prefs.getBoolean(key, false);
		if (first) {
			prefs.edit().putBoolean(key, true).commit();
		}
		return first;
	}

	/**
	 * Action of the "reload textures" broadcast the renderers listen for.
	 */
	public String getBroadcastAction () {
		return getComponent().getCachePath();
	}

	public int getNotificationIcon () {
		return R.drawable.ic_stat_notify;
	}

	/**
	 * Event of clock changes.
	 */
	public static final String timeChangedEvent = "time.changed";

	/**
	 * Created during class initialisation and shared by every trackEvent and trackActivity call.
	 */
	private static final Analytics analytics = new Analytics();

	public static RenderSettings getComponent () {
		return (RenderSettings) AppGlobals.getService(RenderSettings.class);
	}
	
	private static native void nInitAppEnv (String resourcePath, String resourceCachePath, int densityDpi, int statusBarHeight);
	
	/**
	 * Must stay sorted ascending for the binary search in getStatusBarHeight.
	 */
	private static final int[] commonScreenHeights = {240, 320, 480, 540, 600, 640, 720, 768, 800, 854, 
		864, 900, 960, 1024, 1050, 1080, 1152, 1200, 1280, 1360, 1366, 1400, 1440, 1680, 1920};
		
	//in pixels
	private static int statusBarHeight = -1;
		
}
