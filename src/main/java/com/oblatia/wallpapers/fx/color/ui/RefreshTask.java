/*
 * Runnable around SettingsActivity.updateTakeCurrentEntry, posted one second after onResume.
 */
package com.oblatia.wallpapers.fx.color.ui;

final class RefreshTask implements Runnable {
    final SettingsActivity activity;
    RefreshTask(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.updateTakeCurrentEntry();
    }
}
