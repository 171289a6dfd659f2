/*
 * Loads the activity's source image at a size suited to the screen, then posts CropFrameUpdater to
 * the UI thread. A failed load leaves activity.image null, which CropFrameUpdater shows as an
 * error.
 */
package com.oblatia.ui;

import android.graphics.Point;

import com.pelmetix.lib.utils.DisplayUtils;
import com.pelmetix.lib.utils.HbImage;

import tiny.lib.misc.AppServices;

final class CropImageLoader implements Runnable {
	final CropActivity activity;

	CropImageLoader(CropActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		boolean ok = false;
		// A previous image is released before it is replaced.
		if (activity.image != null) {
			activity.image.release();
		}
		try {
			activity.image = new HbImage(activity.source);
			Point screenSize = DisplayUtils.getScreenSize();
			Point imageSize = activity.image.getSize();
			if (imageSize != null) {
				// Fits the image to the screen in both orientations, takes the larger of the two
				// fits and caps it at 2. For example, a 1080x1920 screen and a 4000x3000 image
				// give fits of 0.27 and 0.36, so the image loads at 1440x1080.
				float scale = Math.min(Math.max(
						Math.min((float) screenSize.x / (float) imageSize.x, (float) screenSize.y / (float) imageSize.y),
						Math.min((float) screenSize.y / (float) imageSize.x, (float) screenSize.x / (float) imageSize.y)),
						2.0f);
				int width = (int) (imageSize.x * scale);
				int height = (int) (imageSize.y * scale);
				ok = activity.image.load(null, width, height);
			}
			if (!ok) {
				activity.image.release();
				activity.image = null;
			}
			AppServices.runOnUiThread(new CropFrameUpdater(activity));
		} catch (NullPointerException e) {
			if (activity.image != null) {
				activity.image.release();
				activity.image = null;
			}
			// After a NullPointerException, the update is posted only while the activity is still
			// alive.
			if (!activity.isFinishing() && !activity.isActivityDestroyed()) {
				AppServices.runOnUiThread(new CropFrameUpdater(activity));
			}
		}
	}
}
