/*
 * Mutable record of one weather mode: list name, flags value, icon drawable.
 */
package com.oblatia.wallpapers.fx.color.ui;

final class WeatherMode {
    public String name;
    public int flags;
    public int iconRes;
}
