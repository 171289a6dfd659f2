package com.oblatia.ui;

import android.view.View;

/**
 * Used after a load exception, and behaves the same as CropFrameUpdater.
 */
final class CropFrameFallbackUpdater implements Runnable {
    final CropActivity activity;

    CropFrameFallbackUpdater(CropActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.image == null) {
            activity.setLoading(false);
            activity.errorFrame.setVisibility(View.VISIBLE);
            activity.btnSelect.setEnabled(false);
        } else {
            activity.cropView.setImage(activity.image);
            activity.setLoading(false);
        }
    }
}
