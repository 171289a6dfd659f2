/*
 * Loads a RendererConfigBase into a WallpaperRenderer and reports the result through its static
 * onLoadSucceeded and onLoadFailed hooks. A null config falls back to the renderer's current
 * rendererConfig.
 */
package com.oblatia.wallpapers.base;

import unnamed.ScrollController;

final class RenderTask implements Runnable {
    private RendererConfigBase rendererConfigBase;
    final WallpaperRenderer renderer;

    public RenderTask(WallpaperRenderer wallpaperrenderer, RendererConfigBase rendererconfigbase) {
        renderer = wallpaperrenderer;
        rendererConfigBase = rendererconfigbase;
    }

    @Override
    final public void run() {
        if (rendererConfigBase == null) {
            rendererConfigBase = renderer.rendererConfig;
        }

        boolean success = false;
        // Only the renderer's current pendingRunnable may load. A task that has been replaced, or
        // one with no config, reports failure at once.
        if (this != renderer.pendingRunnable || rendererConfigBase == null) {
            WallpaperRenderer.onLoadFailed(renderer);
        } else {
            try {
                success = renderer.loadConfig(rendererConfigBase);
                System.gc();
                {
                    ScrollController callback = renderer.callback;
                    // The redraw is requested after every load, successful or not, unless the
                    // renderer is destroyed.
                    if (!renderer.destroyed && callback != null) {
                        callback.requestRedraw();
                    }
                }
                if (success) {
                    WallpaperRenderer.onLoadSucceeded(renderer);
                }
            } catch (Throwable e) {
                // A thrown error also reports failure before it is rethrown, so the check below is
                // not reached.
                WallpaperRenderer.onLoadFailed(renderer);
                throw e;
            }
            if (!success) {
                WallpaperRenderer.onLoadFailed(renderer);
            }
        }
    }
}
