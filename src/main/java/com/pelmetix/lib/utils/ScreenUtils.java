package com.pelmetix.lib.utils;

/**
 * DisplayUtils under another name.
 */
public final class ScreenUtils extends DisplayUtils {

	/**
	 * Private, so no instance is ever made; the class adds no members of its own.
	 */
	private ScreenUtils() {
	}

}
