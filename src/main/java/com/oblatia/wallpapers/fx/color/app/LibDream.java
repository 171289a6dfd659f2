/*
 * Dream service whose only role is to give its base class a ColorRenderer built with both flags
 * false.
 */
package com.oblatia.wallpapers.fx.color.app;

import com.oblatia.wallpapers.base.WallpaperDreamBase;
import com.oblatia.wallpapers.base.WallpaperRenderer;

public class LibDream extends WallpaperDreamBase {
    @Override
    protected final WallpaperRenderer createRenderer() {
        return new ColorRenderer(false, false);
    }
}
