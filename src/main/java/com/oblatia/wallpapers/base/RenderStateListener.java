/*
 * Listener type taken by WallpaperRenderer.setLoadListener, with activation and deactivation
 * callbacks.
 */
package com.oblatia.wallpapers.base;

public interface RenderStateListener {
    void onActivated();

    void onDeactivated();
}
