/*
 * Picks a texture size and quality tier once, from the display size, when the class is first used.
 * It keeps them in public static fields that getTextureDimension reads.
 */
package com.pelmetix.lib.utils;

import android.graphics.Point;

import unnamed.Logger;

public final class TextureSizes {
    
    public static TextureSize textureSize;

    public static QualityLevel quality;

    private static int maxBitmapPixels;

    static {
        // maxMemory divided by 20: a 64 MiB heap gives 3355443, logged as 3.2M.
        maxBitmapPixels = (int) (Runtime.getRuntime().maxMemory() / 4 / 5);

        Logger.debug("maxBitmapPixels = %sM", maxBitmapPixels / 1048576D);

        Point point = DisplayUtils.getDisplaySize();

        // A tier applies only if both sides are under its bound: 480x640 is Low, 480x800 and
        // 720x960 are Normal, and 720x1280 is High because its height reaches 1024.
        if (point.x < 800 && point.y < 800) {
            quality = QualityLevel.Low;
            textureSize = new TextureSize(PowerOfTwoSize.Q512, PowerOfTwoSize.Q512);
        } else
            if (point.x < 1024 && point.y < 1024) {
                quality = QualityLevel.Normal;
                textureSize = new TextureSize(PowerOfTwoSize.Q1024, PowerOfTwoSize.Q1024);
            } else {
                quality = QualityLevel.High;
                textureSize = new TextureSize(PowerOfTwoSize.Q1024, PowerOfTwoSize.Q2048);
            }
    }

    public static PowerOfTwoSize getTextureDimension(boolean isWidth) {
        return isWidth ? textureSize.width : textureSize.height;
    }
}
