/*
 * A GL view that shows an image fitted and centred, with a CropOverlay drawn on top in the same
 * coordinates. setImage builds the bounds and texture once the view has a size, and onLayout fits
 * the image again when that size changes. onDraw translates by offset and draws the image scaled
 * about its centre, followed by the overlay. Two-finger spread is handled here as growCrop; other
 * touches go to the overlay. getCropRect maps the overlay's crop back to pixels of the original
 * image.
 */
package com.oblatia.ui;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.pelmetix.lib.utils.HbImage;
import com.oblatia.egl.ui.GlCanvas;
import com.oblatia.egl.ui.GlView;
import com.oblatia.egl.ui.HbImageTexture;
import com.oblatia.egl.ui.ImageTexture;

public final class ImageCropView extends GlView {

	private CropOverlay overlay;
	/**
	 * A pinch starts only when the two fingers are farther apart than this system slop.
	 */
	private float touchSlop;
	
	/**
	 * fitBounds is the image at its decoded size and anchors the overlay limits. imageBounds holds
	 * the original size, and their width ratio maps the crop back to the original image.
	 */
	private RectF fitBounds;
	
	private HbImage image;
	
	private RectF imageBounds;
	
	private ImageTexture imageDrawable;
	
	private int viewWidth, viewHeight;
	private int imageWidth, imageHeight;
	/**
	 * Translation that centres the scaled image; it stays null until centerImage runs.
	 */
	private PointF offset;
	private PointF pivot;
	private float scale;
	
	private Context context;

	private RectF tempRect = new RectF();
	private boolean pinching = false;
	private float startDistance;

	public ImageCropView(Context context) {
		this.context = context;
		touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();

		overlay = new CropOverlay(this);
	}

	public final void setAspectRatio(float aspectRatio) {
		overlay.setRatio(aspectRatio);
	}

	protected final Context getContext() {
		return context;
	}

	public final void setImage(HbImage image) {
		this.image = image;
		if (this.imageDrawable != null) {
			this.imageDrawable.recycle();
			this.imageDrawable = null;
		}

		// Nothing is laid out until the view has a size; onLayout fits the image once it
		// does.
		if (image != null && image.isValid() && viewWidth > 0 && viewHeight > 0) {
			this.imageBounds = new RectF(0, 0, this.image.getOriginalWidth(), this.image.getOriginalHeight());

			imageWidth = image.getWidth();
			imageHeight = image.getHeight();
			if (imageWidth > 0 && imageHeight > 0) {
				fitBounds = new RectF(0, 0, imageWidth, imageHeight);
				// Integer division gives the image centre. The image and the overlay are both
				// scaled about this pivot.
				pivot = new PointF(imageWidth / 2, imageHeight / 2);

				// view to image mapping
				setScale(1);

				// setScale(1) first puts the overlay's zoom at 1, so these zero-based limits match
				// it before centerImage applies the fitting scale.
				this.overlay.setLimits(fitBounds);

				imageDrawable = new HbImageTexture(this.image);
				centerImage();
			}
		}
		invalidate();
		requestRender();
	}

	private void centerImage() {
		if (image == null || !image.isValid() || viewWidth <= 0 || viewHeight <= 0)
			return;
		
		// Negative when the image is wider than the view. For example, with a view 1080 wide and
		// an image 2000 wide, the offset is -460, and the centre point 1000 lands at 540, the view
		// centre.
		int panWidth = (viewWidth - imageWidth);
		int panHeight = (viewHeight - imageHeight);
		float startX = (panWidth) / 2;
		float startY = (panHeight) / 2;

		offset = new PointF(startX, startY);

		// The smaller ratio fits the whole image. For example, a 1080x1920 view and a 2000x1000
		// image give 0.54 and 1.92, so 0.54 is used.
		float scale = Math.min((float) viewWidth / (float) (imageWidth),
				(float) viewHeight / (float) (imageHeight));
		
		setScale(scale);
	}

	private void setScale(float scaleNew) {
		// Scale is clamped to between 0.2 and 4 before the overlay is told, so the overlay and the
		// image always use the same value.
		float minScale = 0.2f;
		float maxScale = 4.0f;
		
		if (scaleNew < minScale)
			scaleNew = minScale;
		else
			if (scaleNew > maxScale)
				scaleNew = maxScale;
		
		
		overlay.rescale(scaleNew, pivot);
		scale = scaleNew;
	}

	@Override
	protected final void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (changed || viewWidth != right - left || viewHeight != bottom - top) {
			viewWidth = right - left;
			viewHeight = bottom - top;
			// An image set before the view had a size is fitted now.
			if (image != null && imageDrawable == null) {
				setImage(image);
			} else {
				centerImage();
			}
			// The crop is rebuilt for the new limits, using the ratio currently in force.
			overlay.setRatio(overlay.aspectRatio);
		}
	}

	@Override
	protected final void onDraw(GlCanvas canvas) {
		super.onDraw(canvas);

		canvas.save();

		HbImage mImage = image;
		ImageTexture mImageDrawable = imageDrawable;

		if (mImage == null || !mImage.isValid() || mImageDrawable == null
				|| fitBounds == null || offset == null || pivot == null) {
			return;
		}
		
		canvas.save(2);
		canvas.translate(offset.x, offset.y);

		// The image rectangle is scaled about the same pivot as the overlay limits, so the crop
		// lines up with the pixels under it.
		tempRect.set(fitBounds);

		CropUtils.scaleRect(tempRect, scale, pivot);

		mImageDrawable.draw(canvas, (int) tempRect.left, (int) tempRect.top,
				(int) tempRect.width(), (int) tempRect.height());

		overlay.draw(canvas);

		canvas.restore();

	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		boolean consumed = false;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_UP:
			pinching = false; 
			consumed = true;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			pinching = false; 
			break;
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger ends any one-finger drag. When the fingers are far enough apart, it
			// starts a pinch from the current crop.
			overlay.cancelDrag();
			startDistance = CropUtils.spacing(event);
			if (startDistance > touchSlop) {
				pinching = true;

				consumed = true;
				overlay.beginDrag();
			}
			break;
		case MotionEvent.ACTION_MOVE: {
			if (pinching) {
				float distance = CropUtils.spacing(event);
				// The change is measured from the start of the pinch; growCrop applies it to the
				// saved rectangle, not to the last result.
				float change = (distance - startDistance);
				overlay.growCrop(change);
				consumed = true;
			}
			break;
		}
		}
		// Only events not already used for a pinch reach the overlay, and only events the overlay
		// declines go to the base view.
		if (!consumed
				&& (overlay == null || !overlay.onTouch(event, offset)))
			super.onTouchEvent(event);

		// Returning true keeps this view receiving the rest of every gesture.
		return true;
	}

	public final void getCropRect(Rect imageRect, Rect cropRect) {
		if (imageRect != null)
			imageRect.setEmpty();
		// Both rectangles are emptied first, so every early return reports an empty crop.
		cropRect.setEmpty();
		
		if (imageBounds == null || imageBounds.isEmpty() || overlay == null
				|| fitBounds == null || fitBounds.isEmpty())
			return;

		if (imageRect != null)
			imageBounds.round(imageRect);

		RectF mScaledCrop = new RectF();
		overlay.getScaledCrop(mScaledCrop);

		// For example, an original 4000 px wide decoded at 1000 px gives 4. The crop is first
		// brought back to zoom 1 and then multiplied by 4.
		float scale = imageBounds.width() / fitBounds.width();

		CropUtils.scaleRect(mScaledCrop, scale, null);
		
		// Clipping to the image bounds before rounding keeps the result inside the original image.
		mScaledCrop.intersect(imageBounds);
		mScaledCrop.round(cropRect);
	}

	/**
	 * x and y become the guide scale factors; a y below -0.5 locks the guides.
	 */
	public final void setAspect(float x, float y) {
		overlay.setScaleFactors(x, y);
	}

	public final void setFixedAspect(float width, float height) {
		overlay.setFixedAspect(width, height);
	}
}
