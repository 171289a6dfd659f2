package com.oblatia.egl.ui;

import android.graphics.Bitmap;

import com.pelmetix.lib.utils.HbImage;

/**
 * Texture of a loaded {@link HbImage}; the image keeps owning its bitmap.
 */
public final class HbImageTexture extends ImageTexture {

	private final HbImage image;

	public HbImageTexture(HbImage image) {
		this.image = image;
	}

	@Override
	protected Bitmap getBitmap() {
		// Null until the image is loaded, so draw retries the upload on later frames.
		return image != null && image.isLoaded() ? image.getBitmap() : null;
	}
}
