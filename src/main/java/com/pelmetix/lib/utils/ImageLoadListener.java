package com.pelmetix.lib.utils;

import android.graphics.Bitmap;

/**
 * Receives, on the UI thread, a bitmap {@link AsyncImageLoader} loaded; null when loading failed.
 */
public interface ImageLoadListener {
	/**
	 * Implementations must handle a null bitmap, which marks a failed load.
	 */
	void onImageLoaded(String path, Bitmap bitmap, Object param);
}
