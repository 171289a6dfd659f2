package com.pelmetix.lib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import tiny.lib.misc.App;
import tiny.lib.misc.utils.StringUtils;

import unnamed.Logger;

/**
 * An image source ("file://", absolute path, "assets://", "content://") whose size is read at
 * construction and whose pixels are decoded on demand: a region of the original, scaled to an
 * exact size. It can be written back as JPEG.
 */
public final class HbImage {

	private final String source;
	private Point size;
	private Bitmap bitmap;
	/** Set once getBitmap handed the pixels out: the holder keeps them, release only lets go. */
	private boolean handedOut;

	public HbImage(String source) {
		this.source = source;
		// The source is opened once here, reading the header only. If that fails, isValid is false
		// and every load returns false.
		readSize();
	}

	/**
	 * Decoding is done with the platform decoders, which are always there.
	 */
	public static boolean isSupported() {
		return true;
	}

	private InputStream open() throws IOException {
		if (StringUtils.isEmpty(source)) {
			throw new IOException("No image source");
		}
		InputStream in;
		if (source.startsWith("assets://")) {
			in = App.getContext().getAssets().open(source.substring(9));
		} else if (source.startsWith("file://")) {
			in = new FileInputStream(source.substring(7));
		} else if (source.startsWith("/")) {
			in = new FileInputStream(source);
		} else {
			in = App.getContentResolver().openInputStream(Uri.parse(source));
			if (in == null) {
				throw new IOException("Can't open " + source);
			}
		}
		return new BufferedInputStream(in, 64 * 1024);
	}

	private static void close(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}

	private void readSize() {
		InputStream in = null;
		try {
			in = open();
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			// Bounds only: no pixels are allocated and the decode returns null; outWidth and
			// outHeight stay non-positive on failure.
			BitmapFactory.decodeStream(in, null, o);
			if (o.outWidth > 0 && o.outHeight > 0) {
				size = new Point(o.outWidth, o.outHeight);
			}
		} catch (Throwable e) {
			Logger.error("HbImage: can't read " + source, e);
		} finally {
			close(in);
		}
	}

	public final boolean isValid() {
		return size != null;
	}

	/**
	 * Size of the original image, or null when it could not be read.
	 */
	public final Point getSize() {
		// A copy, so callers cannot change the stored size.
		return size == null ? null : new Point(size);
	}

	public final int getOriginalWidth() {
		return size == null ? 0 : size.x;
	}

	public final int getOriginalHeight() {
		return size == null ? 0 : size.y;
	}

	/**
	 * Size of the decoded bitmap, or of the original while nothing is decoded.
	 */
	public final int getWidth() {
		Bitmap b = bitmap;
		return b != null ? b.getWidth() : getOriginalWidth();
	}

	public final int getHeight() {
		Bitmap b = bitmap;
		return b != null ? b.getHeight() : getOriginalHeight();
	}

	/**
	 * Decodes the region (original pixels; null = whole image) scaled to exactly width x height
	 * and keeps it. Returns false on any failure, memory included.
	 */
	public final boolean load(Rect region, int width, int height) {
		if (!isValid() || width <= 0 || height <= 0) {
			return false;
		}
		Rect src = region == null ? new Rect(0, 0, size.x, size.y) : new Rect(region);
		// The region is clipped to the image; one wholly outside it fails.
		if (!src.intersect(0, 0, size.x, size.y) || src.isEmpty()) {
			return false;
		}
		// Largest power-of-two subsampling that still leaves at least the target size.
		int sample = 1;
		// Example: a 4000x3000 region to 500x400 gives sample 4 (1000x750 decoded), because sample
		// 8 would leave 375 rows, fewer than 400.
		while (src.width() / (sample * 2) >= width && src.height() / (sample * 2) >= height) {
			sample *= 2;
		}
		Bitmap part = null;
		try {
			part = decodeRegion(src, sample);
			if (part == null) {
				return false;
			}
			// Always exactly width x height; the aspect ratio of the region is not kept.
			Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			canvas.drawBitmap(part, null, new Rect(0, 0, width, height), paint);
			// The previous bitmap is released only once the new one exists, so a failed load keeps
			// it.
			release();
			bitmap = result;
			return true;
		} catch (Throwable e) {
			Logger.error("HbImage: can't load " + source, e);
			return false;
		} finally {
			if (part != null) {
				part.recycle();
			}
		}
	}

	private Bitmap decodeRegion(Rect src, int sample) throws IOException {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inSampleSize = sample;
		o.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// The whole image skips the region decoder.
		boolean whole = src.left == 0 && src.top == 0 && src.right == size.x && src.bottom == size.y;
		InputStream in = null;
		if (!whole) {
			try {
				in = open();
				BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(in, false);
				try {
					Bitmap b = decoder.decodeRegion(src, o);
					if (b != null) {
						return b;
					}
				} finally {
					decoder.recycle();
				}
			} catch (IOException e) {
				// a format the region decoder does not take: decode it whole below
			} finally {
				close(in);
				in = null;
			}
		}
		try {
			in = open();
			Bitmap full = BitmapFactory.decodeStream(in, null, o);
			// For the whole image, the subsampled decode is returned as is; load scales it to the
			// target.
			if (full == null || whole) {
				return full;
			}
			// The whole image was decoded subsampled: cut the region out of it.
			float kx = (float) full.getWidth() / size.x;
			float ky = (float) full.getHeight() / size.y;
			// Clamped so the cut starts inside the bitmap and is at least 1 pixel wide and high.
			int l = Math.min(full.getWidth() - 1, (int) (src.left * kx));
			int t = Math.min(full.getHeight() - 1, (int) (src.top * ky));
			int w = Math.max(1, Math.min(full.getWidth() - l, Math.round(src.width() * kx)));
			int h = Math.max(1, Math.min(full.getHeight() - t, Math.round(src.height() * ky)));
			Bitmap cut = Bitmap.createBitmap(full, l, t, w, h);
			// createBitmap can return its source when the cut covers all of it, so only a distinct
			// source is recycled.
			if (cut != full) {
				full.recycle();
			}
			return cut;
		} finally {
			close(in);
		}
	}

	public final Bitmap getBitmap() {
		Bitmap b = bitmap;
		if (b != null) {
			// The caller now keeps these pixels, so release will not recycle them.
			handedOut = true;
		}
		return b;
	}

	public final boolean isLoaded() {
		Bitmap b = bitmap;
		return b != null && !b.isRecycled();
	}

	/**
	 * Writes the decoded bitmap as JPEG (quality 90) to a path or "file://" uri.
	 */
	public final boolean saveJpeg(String pathOrFileUri) {
		Bitmap b = bitmap;
		if (b == null || b.isRecycled() || StringUtils.isEmpty(pathOrFileUri)) {
			return false;
		}
		String path = pathOrFileUri.startsWith("file://") ? pathOrFileUri.substring(7) : pathOrFileUri;
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			boolean ok = b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			// Nulled after a clean close so the finally block does not close it again.
			out = null;
			return ok;
		} catch (Throwable e) {
			Logger.error("HbImage: can't save " + path, e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * Lets go of the decoded bitmap; it is recycled unless getBitmap handed it out.
	 */
	public final void release() {
		Bitmap b = bitmap;
		bitmap = null;
		if (b != null && !handedOut && !b.isRecycled()) {
			b.recycle();
		}
		// Reset so the next decoded bitmap is owned here again.
		handedOut = false;
	}
}
