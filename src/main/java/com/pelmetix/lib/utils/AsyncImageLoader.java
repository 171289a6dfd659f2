package com.pelmetix.lib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import unnamed.Logger;

/**
 * Loads image previews off the UI thread and hands them to the listener on the UI thread.
 */
public final class AsyncImageLoader {

	private static AsyncImageLoader instance;

	/**
	 * One thread, so loads run one at a time in submission order. It is a daemon so it does not
	 * keep the process alive, and it has minimum priority to leave the CPU to the UI.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AsyncImageLoader");
			t.setDaemon(true);
			t.setPriority(Thread.MIN_PRIORITY);
			return t;
		}
	});
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	private AsyncImageLoader() {
	}

	/**
	 * Synchronized so concurrent first calls create a single instance.
	 */
	public static synchronized AsyncImageLoader getInstance() {
		if (instance == null) {
			instance = new AsyncImageLoader();
		}
		return instance;
	}

	/**
	 * Preview no larger than 128 px on its long side (see ImageLoader.load).
	 */
	public final void load(String source, ImageLoadListener listener, Object param) {
		submit(source, false, listener, param);
	}

	/**
	 * Decodes a file that already holds a preview, as it is.
	 */
	public final void loadCached(String cachedFile, ImageLoadListener listener, Object tag) {
		submit(cachedFile, true, listener, tag);
	}

	/**
	 * asIs picks a plain file decode instead of ImageLoader.load.
	 */
	private void submit(final String source, final boolean asIs, final ImageLoadListener listener,
			final Object param) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = null;
				try {
					bmp = asIs ? BitmapFactory.decodeFile(source) : ImageLoader.load(source);
				} catch (Throwable e) {
					Logger.error("AsyncImageLoader: can't load " + source, e);
				}
				final Bitmap result = bmp;
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							// The path reported is the one passed in, which for loadCached is the
							// cache file rather than the original source.
							listener.onImageLoaded(source, result, param);
						}
					}
				});
			}
		});
	}
}
