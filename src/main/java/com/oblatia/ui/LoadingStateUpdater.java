/*
 * Calls CropActivity.setLoading on the UI thread, where setLoading updates the views directly
 * instead of posting again.
 */
package com.oblatia.ui;

final class LoadingStateUpdater implements Runnable {
    final CropActivity activity;
    final boolean loading;

    LoadingStateUpdater(CropActivity activity, boolean loading) {
        this.activity = activity;
        this.loading = loading;
    }

    @Override
    public final void run() {
        activity.setLoading(loading);
    }
}
