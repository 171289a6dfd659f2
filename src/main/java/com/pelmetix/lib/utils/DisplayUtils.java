package com.pelmetix.lib.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import tiny.lib.misc.App;

/**
 * Screen facts of the default display, read from the application context.
 */
public class DisplayUtils {

	protected DisplayUtils() {
	}

	private static Display getDisplay() {
		// Uses the application context, so it works without an activity but knows nothing of a
		// window's own size.
		return ((WindowManager) App.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	}

	/**
	 * The whole screen in pixels, system bars included.
	 */
	public static Point getScreenSize() {
		Point size = new Point();
		// getRealSize exists from API 17. Before that getSize leaves out the system decor, so
		// older devices report a smaller screen.
		if (Build.VERSION.SDK_INT >= 17) {
			getDisplay().getRealSize(size);
		} else {
			getDisplay().getSize(size);
		}
		return size;
	}

	/**
	 * The part of the screen the app may use, in pixels.
	 */
	public static Point getDisplaySize() {
		Point size = new Point();
		// Excludes the system decor areas. Width and height follow the current rotation.
		getDisplay().getSize(size);
		return size;
	}

	public static DisplayMetrics getMetrics() {
		return App.getResources().getDisplayMetrics();
	}

	public static float getDensity() {
		return getMetrics().density;
	}

	public static boolean isLandscape() {
		return isLandscape(App.getContext());
	}

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isTablet(Context context) {
		// Only the size bits of screenLayout count; large and xlarge both count as tablets.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

}
