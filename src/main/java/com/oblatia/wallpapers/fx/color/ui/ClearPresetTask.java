/*
 * Clears the color preset selection. SettingsActivity posts it so that the clear lands after the
 * pending change has been stored.
 */
package com.oblatia.wallpapers.fx.color.ui;

final class ClearPresetTask implements Runnable {
    final SettingsActivity activity;
    ClearPresetTask(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.prefColorPreset.setValue(null);
    }
}
