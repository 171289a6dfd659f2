package com.oblatia.wallpapers.fx.color.app;

import com.oblatia.wallpapers.base.WallpaperRenderer;

import unnamed.BaseWallpaperApp;
import unnamed.ColorFxRenderer;

public class LibDream extends BaseWallpaperApp {
    @Override
    protected final WallpaperRenderer createRenderer() {
        return new ColorFxRenderer(false, false);
    }
}
