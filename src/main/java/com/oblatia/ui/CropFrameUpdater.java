/*
 * Applies the load result on the UI thread. A null image shows the error frame and disables
 * Select; otherwise the image goes to the crop view. Both paths hide the loading frame.
 */
package com.oblatia.ui;

import android.view.View;

final class CropFrameUpdater implements Runnable {
    final CropActivity activity;

    CropFrameUpdater(CropActivity activity) {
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
