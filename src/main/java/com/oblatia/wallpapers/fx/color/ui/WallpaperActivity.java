/*
 * Wallpaper preview screen that draws a ColorRenderer built with (false, true) and uses
 * SettingsActivity, resolved through AppHelper, as its settings class. Two buttons step the
 * integer test value in renderConfig up or down. Every click rebuilds the config and pushes it to
 * the renderer.
 */
package com.oblatia.wallpapers.fx.color.ui;

import android.view.View;
import android.widget.Button;

import com.oblatia.wallpapers.base.WallpaperRenderer;
import com.oblatia.wallpapers.base.WallpaperTestActivity;
import com.oblatia.wallpapers.fx.color.app.ColorRenderer;
import com.oblatia.wallpapers.fx.color.themes.RendererConfig;

import tiny.lib.misc.AppHelper;

import unnamed.BindView;

public class WallpaperActivity extends WallpaperTestActivity {

    /**
     * Only the test field carries over from one click to the next.
     */
    RendererConfig renderConfig = new RendererConfig();

    @BindView(id = "R.id.buttonSnowMinus")
    Button buttonMinus;
    @BindView(id = "R.id.buttonSnowPlus")
    Button buttonPlus;

    @Override
    protected final WallpaperRenderer createRenderer() {
        return new ColorRenderer(false, true);
    }

    @Override
    protected final Class getSettingsClass() {
        return AppHelper.resolveClass(SettingsActivity.class);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The settings may have changed since the last click: start again from the stored ones.
        final int test = renderConfig.test;
        renderConfig = RendererConfig.create();
        renderConfig.test = test;
        if (v == buttonPlus) {
            renderConfig.test++;
        } else if (v == buttonMinus) {
            renderConfig.test--;
        } else {
            super.onClick(v);
        }
        // Runs on every click, including the ones handed to super.onClick.
        renderer.reloadConfig(false, renderConfig);
    }

}
