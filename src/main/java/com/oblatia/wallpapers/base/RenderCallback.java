/*
 * Callback with a single argument-free notification, onReady.
 */
package com.oblatia.wallpapers.base;

public interface RenderCallback {

	void onReady();

}
