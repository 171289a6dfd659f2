/*
 * Holds one set of scroll offsets, scales and page position for a WallpaperRenderer and later
 * applies it to a renderer handle. applyOffsets passes all six values to
 * WallpaperRenderer.nOffsetsChanged and then asks the renderer's callback for a redraw.
 */
package com.oblatia.wallpapers.base;

import unnamed.ScrollController;

final class OffsetsHolder {
    final WallpaperRenderer renderer;

    final float offsetX;

    final float offsetY;

    final float scaleX;

    final float scaleY;

    final int pageCount;

    final int pageIndex;

    OffsetsHolder(WallpaperRenderer wallpaperRenderer, float pOffsetX, float pOffsetY, float pScaleX, float pScaleY, int pPageCount, int pPageIndex) {
        renderer = wallpaperRenderer;
        offsetX = pOffsetX;
        offsetY = pOffsetY;
        scaleX = pScaleX;
        scaleY = pScaleY;
        pageCount = pPageCount;
        pageIndex = pPageIndex;
    }

    final void applyOffsets(long pNativeRenderer) {
        // A zero handle or a missing callback skips both the update and the redraw.
        if (pNativeRenderer != 0) {
            ScrollController callback = renderer.callback;
            if (callback != null) {
                WallpaperRenderer.nOffsetsChanged(pNativeRenderer, offsetX, offsetY, scaleX, scaleY, pageCount, pageIndex);
                callback.requestRedraw();
            }
        }
    }
}
