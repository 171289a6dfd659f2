package com.pelmetix.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import tiny.lib.misc.App;
import tiny.lib.misc.utils.StringUtils;

import unnamed.Logger;

public final class ImageLoader {

    /**
     * Decodes the stream at its stored size. Catching Throwable also turns an OutOfMemoryError
     * from a large image into a logged null. The finally block closes the stream whether decoding
     * worked or not, and a close error is ignored.
     */
    private static Bitmap loadFullSize(InputStream inStream) {
        Bitmap bm = null;
        try {
            bm = BitmapFactory.decodeStream(inStream);
        } catch (Throwable e) {
            Logger.error("ImageLoader.loadFullSize failed", e);
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                }
            }
        }

        return bm;
    }

    /**
     * Fits width x height inside a square of targetDimension, keeping the aspect ratio and never
     * enlarging. k is the larger shrink ratio, and its inverse, capped at 1, is the scale. With
     * target 128: 512x256 gives k = 4, scale 0.25, result 128x64; 64x32 gives scale 2, capped to
     * 1, result 64x32. Returns null when truncation makes a side 0, e.g. 1280x1 shrinks the height
     * to 0.
     */
    private static Point computeScaledSize(int width, int height, int targetDimension) {
        Point dimension = new Point();
        dimension.set(0, 0);

        float kw = (float) width / targetDimension;
        float kh = (float) height / targetDimension;

        float k = Math.max(kw, kh);
        // With int sizes this happens only for a 0x0 source or an extremely large targetDimension,
        // so there is nothing to scale.
        if (k < 1e-05) {
            return null;
        }

        k = 1 / k;
        if (k > 1)
            k = 1;

        dimension.set((int) (width * k), (int) (height * k));

        if (dimension.x <=0 || dimension.y <= 0)
            return null;

        return dimension;
    }

    /**
     * Decodes the whole stream, then draws it scaled into a new ARGB_8888 bitmap no larger than
     * targetDimension on its long side.
     * Returns null on any failure. The stream is always closed, and the source bitmap is recycled
     * on every path.
     */
    private static Bitmap createPreview(InputStream inStream, final int targetDimension) {
        Bitmap result = null;
        Bitmap source = null;
        try
        {
            source = BitmapFactory.decodeStream(inStream);
            // A null decode means BitmapFactory could not read the data; throwing routes it
            // through the catch block, so it is logged and null is returned.
            if (source == null || source.isRecycled()) {
                throw new RuntimeException("Can't decode texture image");
            }

            Point size = computeScaledSize(source.getWidth(), source.getHeight(), targetDimension);
            if (size == null) {
                // This early return skips the recycle at the end of the try, so the source is
                // freed here; the finally block still closes the stream.
                source.recycle();
                return result;
            }

            result = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // Bitmap filtering smooths the pixels when the source is shrunk.
            paint.setAntiAlias(false);
            paint.setFilterBitmap(true);
            // The null source rect takes the whole source and this destination covers the whole
            // result, so the image is scaled to fill it exactly.
            Rect dsrc = new Rect(0, 0, size.x, size.y);
            canvas.drawBitmap(source, null, dsrc, paint);

            source.recycle();
        }
        catch (Throwable e) {
            Logger.error("ImageLoader.createPreview failed", e);

            if (source != null)
                source.recycle();
        }
        finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                }
            }
        }

        return result;
    }

    /**
     * Asks HbImage for a preview at most 128 pixels on its long side, sized the same way as the
     * stream path. Once created, the image is released in the finally block, including on the
     * early return. Exceptions from HbImage are not caught here and reach the caller of load.
     * Returns null when HbImage is unsupported, the image is invalid, the size is unusable or load
     * reports failure.
     */
    private static Bitmap loadFromHbImage(final String path) {
        Bitmap bm = null;
        if (HbImage.isSupported()) {
            HbImage image = null;
            try {
                image = new HbImage(path);
                if ( image.isValid()) {
                    final int targetDimension = 128;
                    Point size = computeScaledSize(image.getWidth(), image.getHeight(), targetDimension);
                    if (size == null) {
                        return bm;
                    }

                    if (image.load(null, size.x, size.y))
                    {
                        bm = image.getBitmap();
                    }
                }
            } finally {
                if (image != null) {
                    image.release();
                }
            }
        }
        return bm;
    }

    /**
     * Opening fails for a missing asset before createPreview owns the stream; that is logged and
     * null is returned.
     */
    private static Bitmap loadPreviewFromAssets(Context context, final String path) {
        Bitmap bm = null;

        try {
            final int targetDimension = 128;
            bm = createPreview(context.getAssets().open(path), targetDimension);
        } catch (Exception e) {
            Logger.error("ImageLoader.loadPreviewFromAssets failed", e);
        }

        return bm;
    }

    /**
     * A missing or unreadable file makes the FileInputStream constructor throw, which is logged
     * here and gives null.
     */
    private static Bitmap loadPreviewFromFile(final String path) {
        Bitmap bm = null;

        try {
            final int targetDimension = 128;
            bm = createPreview(new FileInputStream(path), targetDimension);
        } catch (Exception e) {
            Logger.error("ImageLoader.loadPreviewFromFile failed", e);
        }

        return bm;
    }

    private static Bitmap loadPreviewFromUri(final Uri uri) {
        Bitmap bm = null;

        try {
            final int targetDimension = 128;
            bm = createPreview(App.getContentResolver().openInputStream(uri), targetDimension);
        } catch (Exception e) {
            Logger.error("ImageLoader.loadPreviewFromUri failed", e);
        }

        return bm;
    }

    /**
     * Full-size counterparts of the preview readers: same error handling, but the bitmap keeps its
     * decoded dimensions.
     */
    private static Bitmap loadFullFromAssets(Context context, final String path) {
        Bitmap bm = null;

        try {
            bm = loadFullSize(context.getAssets().open(path));
        } catch (Exception e) {
            Logger.error("ImageLoader.loadFullFromAssets failed", e);
        }

        return bm;
    }

    private static Bitmap loadFullFromFile(final String path) {
        Bitmap bm = null;

        try {
            bm = loadFullSize(new FileInputStream(path));
        } catch (Exception e) {
            Logger.error("ImageLoader.loadFullFromFile failed", e);
        }

        return bm;
    }

    private static Bitmap loadFullFromUri(final Uri uri) {
        Bitmap bm = null;

        try {
            bm = loadFullSize(App.getContentResolver().openInputStream(uri));
        } catch (Exception e) {
            Logger.error("ImageLoader.loadFullFromUri failed", e);
        }

        return bm;
    }


    /**
     * Returns a preview at most 128 pixels per side, or null for an empty source or when every
     * reader fails. HbImage receives the string with its prefix still on.
     */
    public static Bitmap load(String imageSource) {
        Bitmap bm = null;
        if (StringUtils.isEmpty(imageSource))
            return bm;

        bm = loadFromHbImage(imageSource);
        if (bm == null) {
            Context context = App.getContext();

            if (imageSource.startsWith("assets://")) {
                bm = loadPreviewFromAssets(context, imageSource.substring(9));
            }
            else if (imageSource.startsWith("file://")) {
                bm = loadPreviewFromFile(imageSource.substring(7));
            } else if (imageSource.startsWith("/")) {
                bm = loadPreviewFromFile(imageSource);
            } else {
                final Uri uri = Uri.parse(imageSource);
                bm = loadPreviewFromUri(uri);
            }
        }

        return bm;
    }

    /**
     * Same source rules as load, but with no size limit and no HbImage step.
     */
    public static Bitmap loadFull(String imageSource) {
        Bitmap bm = null;
        if (StringUtils.isEmpty(imageSource))
            return bm;

        Context context = App.getContext();

        if (imageSource.startsWith("assets://")) {
            bm = loadFullFromAssets(context, imageSource.substring(9));
        }
        else if (imageSource.startsWith("file://")) {
            bm = loadFullFromFile(imageSource.substring(7));
        } else if (imageSource.startsWith("/")) {
            bm = loadFullFromFile(imageSource);
        } else {
            final Uri uri = Uri.parse(imageSource);
            bm = loadFullFromUri(uri);
        }

        return bm;
    }
}
