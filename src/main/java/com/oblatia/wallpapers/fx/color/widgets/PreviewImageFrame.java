/*
 * Frame that shows either a preview image or a progress view, and loads images asynchronously by
 * URI or takes them directly from a resource or drawable. Each URI load is tagged with a fresh
 * ImageKey, and onImageLoaded accepts a bitmap only while that key is still the current one, so a
 * late result for an older request is dropped. updateVisibility switches between the two children
 * and cancels any pending progress task, which is posted once after inflation.
 */
package com.oblatia.wallpapers.fx.color.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.oblatia.wallpapers.fx.color.free.R;
import com.pelmetix.lib.utils.AsyncImageLoader;
import com.pelmetix.lib.utils.ImageLoadListener;

import unnamed.ImageKey;
import unnamed.ShowProgressRunnable;

public class PreviewImageFrame extends FrameLayout implements ImageLoadListener {

    private ImageView previewView;
    private View progressFrame;
    private String uri;
    private ImageKey imageKey;
    private ImageView.ScaleType scaleType;
    private Runnable showProgressTask = new ShowProgressRunnable(this);
    /**
     * True when the preview should be visible; false shows the progress view.
     */
    private boolean imageReady;

    // Lets the progress task refresh which view is shown.
    public static void refreshVisibility(PreviewImageFrame frame) {
        frame.updateVisibility();
    }

    public PreviewImageFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progressFrame = findViewById(R.id.progress_frame);
        previewView = (ImageView) findViewById(R.id.preview);
        // The scale type from the layout is saved so loaded bitmaps can get it back, because
        // resources and drawables switch it to CENTER.
        scaleType = previewView.getScaleType();
        // Shows the preview first, then arms the task so the progress view appears after a second
        // unless visibility is updated before then.
        imageReady = true;
        updateVisibility();
        imageReady = false;
        postDelayed(showProgressTask, 1000);
    }

    private void updateVisibility() {
        removeCallbacks(showProgressTask);
        if (imageReady) {
            progressFrame.setVisibility(View.GONE);
            previewView.setVisibility(View.VISIBLE);
        } else {
            progressFrame.setVisibility(View.VISIBLE);
            previewView.setVisibility(View.GONE);
        }
    }

    public void setUri(String uri) {
        // TextUtils.equals treats two nulls as equal. A repeated null does nothing, and a repeated
        // URI reloads only when a new key no longer matches the current one.
        if (TextUtils.equals(uri, this.uri)) {
            if (uri == null) {
                return;
            }
            final ImageKey newKey = new ImageKey(uri);
            if (newKey.matches(imageKey)) {
                return;
            }
            imageKey = newKey;
        } else {
            imageKey = new ImageKey(uri);
        }
        this.uri = uri;
        // Progress shows at once; for a null URI it stays showing, since nothing is loaded.
        imageReady = false;
        showProgressTask.run();
        if (uri != null) {
            AsyncImageLoader.getInstance().load(uri, this, imageKey);
        }
    }

    @Override
    public final void onImageLoaded(String uri, Bitmap loadedImage, Object key) {
        final ImageKey thisKey = (ImageKey) key;
        // Keys are compared by identity, so only the latest request counts; a stale bitmap is
        // recycled because nothing here displays it.
        if (imageKey != thisKey) {
            if (loadedImage != null && !loadedImage.isRecycled()) {
                loadedImage.recycle();
            }
            return;
        }
        imageReady = true;
        this.previewView.setScaleType(scaleType);
        previewView.setImageBitmap(loadedImage);
        updateVisibility();
    }

    public void setImageResource(int resid) {
        // A resource id of 0 counts as no image and shows the progress view. Clearing uri and key
        // makes any pending load arrive as stale.
        imageReady = (resid != 0);
        this.uri = null;
        this.imageKey = null;
        previewView.setScaleType(ImageView.ScaleType.CENTER);
        previewView.setImageResource(resid);
        updateVisibility();
    }

    public void setImageDrawable(Drawable drawable) {
        imageReady = (drawable != null);
        this.uri = null;
        this.imageKey = null;
        previewView.setScaleType(ImageView.ScaleType.CENTER);
        previewView.setImageDrawable(drawable);
        updateVisibility();
    }
}
