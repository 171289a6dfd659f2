/*
 * The shared SettingsActivity, unchanged, as this edition's settings screen.
 */
package com.oblatia.wallpapers.fx.color.free;

import com.oblatia.wallpapers.fx.color.ui.SettingsActivity;

public class MySettings extends SettingsActivity {

}
