/*
 * Holds feature flags, each fixed once at class load by comparing the running platform's API level
 * with the level where that feature appeared.
 */
package com.pelmetix.lib.utils;

import android.os.Build;

/**
 * What the running platform supports, by API level.
 */
public class ApiLevel {

	/**
	 * All flags below compare against this single read.
	 */
	public static final int SDK = Build.VERSION.SDK_INT;

	public static final boolean supportsGles2 = SDK >= 8;
	public static final boolean supportsApply = SDK >= 9;
	public static final boolean hasActionBar = SDK >= 11;
	public static final boolean canScaleViews = SDK >= 11;
	public static final boolean canUseChoiceMode = SDK >= 11;
	public static final boolean supportsLayerType = SDK >= 11;
	public static final boolean hasWidgetSizeOptions = SDK >= 16;
	public static final boolean supportsWidgetCategory = SDK >= 17;
	public static final boolean hardwareClipPath = SDK >= 18;

	protected ApiLevel() {
	}

}
