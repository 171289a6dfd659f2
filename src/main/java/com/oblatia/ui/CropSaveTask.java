/*
 * Saves the crop for CropActivity behind a progress dialog. execute writes the image and, when the
 * crop selector was used, stores the ordinal of the chosen crop mode in the render settings.
 * attach then returns the outcome to the caller and finishes the activity.
 */
package com.oblatia.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;

import com.oblatia.wallpapers.utils.RenderSettings;

import tiny.lib.misc.AppServices;
import tiny.lib.misc.app.BackgroundTask;
import tiny.lib.misc.app.ThreadProvider;

import com.oblatia.wallpapers.fx.color.free.R;

final class CropSaveTask extends BackgroundTask {
    final CropActivity activity;
    final Rect rect;
    final Rect resultRect;
    private boolean succeeded;

    CropSaveTask(CropActivity activity, Rect rect, Rect resultRect) {
        this.activity = activity;
        this.rect = rect;
        this.resultRect = resultRect;
    }

    @Override
    public final void execute() {
        succeeded = activity.saveCroppedImage(resultRect);
        // The mode is stored only after a successful write, so a failed crop leaves the stored
        // preference unchanged.
        if (succeeded) {
            if (activity.useCropSelector &&
                    activity.cropMode != null) {
                RenderSettings globSettings = (RenderSettings) AppServices.getService(RenderSettings.class);
                globSettings.getPrefs().putInt(R.string.cfg_crop_mode,
                        activity.cropMode.ordinal());
            }
        }
    }

    @Override
    public final void attach(ThreadProvider provider) {
        if (succeeded) {
            // The intent's action string carries the output path, its data the cropped source.
            final Intent data = new Intent(activity.filename);
            data.setData(Uri.parse(activity.source));
            // setResult comes before finish, so the caller receives this result.
            activity.setResult(Activity.RESULT_OK, data);
        } else {
            activity.setResult(Activity.RESULT_CANCELED);
        }
        super.attach(provider);
        activity.finish();
    }
}
