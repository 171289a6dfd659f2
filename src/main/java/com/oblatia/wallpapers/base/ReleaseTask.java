/*
 * Releases a renderer handle through WallpaperRenderer.nRelease, then quits the renderer's
 * renderThread, in that order.
 */
package com.oblatia.wallpapers.base;

final class ReleaseTask implements Runnable {

    final WallpaperRenderer renderer;
    private final long nativeHandle;

    public ReleaseTask(WallpaperRenderer wallpaperRenderer, long rendererHandle) {
        renderer = wallpaperRenderer;
        nativeHandle = rendererHandle;
    }

    @Override
    public final void run() {
        WallpaperRenderer.nRelease(nativeHandle);
        renderer.renderThread.quit();
    }
}
