/*
 * Immutable pair of power-of-two texture dimensions; only code in this package can construct one.
 */
package com.pelmetix.lib.utils;

public final class TextureSize {

    public final PowerOfTwoSize width;
    public final PowerOfTwoSize height;

    TextureSize(PowerOfTwoSize width, PowerOfTwoSize height) {
        this.width = width;
        this.height = height;
    }

}
