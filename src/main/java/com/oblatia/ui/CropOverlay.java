/*
 * Keeps the crop rectangle for ImageCropView in the same translated space the image is drawn in,
 * and paints it over the image with OpenGL stencil masking. Single-finger touches reach onTouch,
 * which picks edges or the body to drag; pinches arrive as beginDrag followed by growCrop calls.
 * Every path sends its candidate rectangle through clampRect, and clampRect is the one place that
 * writes cropRect. savedRect is the snapshot each gesture is measured from. rescale scales the
 * limits and the crop together when the zoom changes, and getScaledCrop undoes that zoom for
 * export.
 */
package com.oblatia.ui;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.pelmetix.lib.utils.DisplayUtils;
import com.pelmetix.lib.utils.ThemeUtils;
import com.oblatia.egl.ui.GlCanvas;
import com.oblatia.egl.ui.HandleSprite;
import com.oblatia.egl.ui.LinePaint;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL11;

import com.oblatia.wallpapers.fx.color.free.R;

final class CropOverlay {

	// drag mode flags
	private static final int DRAG_MOVE = 1;
	/**
	 * Bit flags held in dragMode. A corner touch sets one horizontal and one vertical edge flag.
	 * DRAG_MOVE survives only when no edge flag is set, and DRAG_PINCH is set only by beginDrag.
	 */
	private static final int DRAG_LEFT = 2;
	private static final int DRAG_RIGHT = 4;
	private static final int DRAG_TOP = 0x20;
	private static final int DRAG_BOT = 0x40;
	private static final int DRAG_PINCH = 0x80;

	private int dragMode;
	final ImageCropView owner;
	/**
	 * Size in dp that becomes touchSlopPx. touchSlopPx serves as the hit slop around edges and as
	 * the minimum crop size, four slops per side.
	 */
	private int handleSize = 15;
	/**
	 * Area the crop must stay inside. It starts zero-based in setLimits and afterwards moves and
	 * scales with rescale.
	 */
	private RectF limitRect = new RectF();
	private RectF tempRect = new RectF();
	private RectF cropRect = new RectF();

	private PointF zoomPivot = new PointF();
	private float zoomLevel;

	private LinePaint borderPaint, shadowPaint;

	private PointF touchStart = new PointF();

	private RectF savedRect = new RectF();

	/**
	 * Width over height forced by setFixedAspect; -1 means no fixed ratio, and setScaleFactors
	 * clears it back to -1.
	 */
	private float fixedRatio = -1;
	private int touchSlopPx;
	private HandleSprite verticalHandle, horizontalHandle;
	private float density;
	private PointF touchPoint = new PointF();
	private RectF scaledRect = new RectF();
	private RectF scaledInner = new RectF();
	private RectF insetRect = new RectF();
	private PointF maxSize = new PointF();
	/**
	 * When true, draw skips the inner guide frame and draws only the outer one.
	 */
	private boolean locked;
	private FloatBuffer vertexBuffer;
	private float scaleY;
	private float scaleX;
	/**
	 * Ratio the crop is locked to; -1 leaves it free. It is stored so setLimits, setFixedAspect
	 * and the view's onLayout can apply it again.
	 */
	float aspectRatio = -1;
	private float fixedWidth = -1;
	private float fixedHeight = -1;

	public CropOverlay(ImageCropView owner) {
		this.owner = owner;
		touchSlopPx = ThemeUtils.dpToPx(handleSize);

		verticalHandle = createHandle(R.drawable.crop_handle_vertical);
		horizontalHandle = createHandle(R.drawable.crop_handle_horizontal);

		density = owner.getContext().getResources().getDisplayMetrics().density;

		zoomLevel = 1;
	}

	private HandleSprite createHandle(int res) {
		return new HandleSprite(owner.getContext(), res);
	}

	public final void setLimits(RectF limit) {
		if (Math.abs(limit.left) > 0.00001 || Math.abs(limit.top) > 0.00001) {
			throw new RuntimeException("Limits must be zero based");
		}

		this.limitRect.set(limit);

		// Applying the current ratio again rebuilds and recentres the crop inside the new limits.
		setRatio(aspectRatio);
	}

	/**
	 * Rebuilds the crop from nothing as the largest fitting rectangle, then centres it. For
	 * example, with limits 1000x600 and ratio 2, 1000/2 = 500 is less than 540, so the crop is
	 * 1000x500 offset by (0, 50). With ratio 1 the test fails and the crop is 600x600 offset by
	 * (200, 0).
	 */
	public final void setRatio(float ratio) {

		aspectRatio = ratio;

		float limitWidth = 1 * limitRect.width();
		float limitHeight = 1 * limitRect.height();

		// maxSize is the largest fixedRatio rectangle inside the limits. For example, with limits
		// 1000x600 and fixedRatio 1.5, 1000/1.5 is more than 600, so maxSize is 900x600.
		if (fixedRatio > 0) {
			if ((limitRect.width() / fixedRatio) <= limitRect.height()) {
				maxSize.set(limitRect.width(), limitRect.width() / fixedRatio);
			}
			else
				maxSize.set(limitRect.height() * fixedRatio,
						limitRect.height());
		}
		
		cropRect.setEmpty();
		if (ratio <= 0) // free mode
		{
			// With no fixed ratio, fixedRatio is -1, so this test always passes and a free crop
			// covers the whole limit area.
			if ((limitRect.width() / limitRect.height()) >= fixedRatio) {
				cropRect.right = limitRect.width();
				cropRect.bottom = limitRect.height();
			}
			else {
				cropRect.right = maxSize.x;
				cropRect.bottom = maxSize.y;
			}
		}
		
		else {
			if ((limitWidth / ratio) < limitRect.bottom * 0.9) {
				cropRect.bottom = limitWidth / ratio;
				cropRect.right = limitWidth;
			}

			else {
				cropRect.right = limitHeight * ratio;
				cropRect.bottom = limitHeight;
			}
		}

		// If clampRect rejects a rectangle as too small, cropRect keeps the raw size set above,
		// and the centring below still runs.
		clampRect(cropRect);
		
		// Shifts the crop by half the unused space on each axis so it sits centred in the limits.
		cropRect.offset((limitRect.right - cropRect.right) / 2,
				(limitRect.bottom - cropRect.bottom) / 2);

		owner.requestRender();
	}

	/**
	 * Reverses the zoom applied by rescale. A crop seen at zoom 2 is halved about zoomPivot,
	 * giving coordinates at zoom 1.
	 */
	public final void getScaledCrop(RectF rect) {
		rect.set(cropRect);
		CropUtils.scaleRect(rect, 1/zoomLevel, zoomPivot);
	}

	private boolean hasDragFlag(int flag) {
		return (dragMode & flag) != 0;
	}

	public final boolean onTouch(MotionEvent event, PointF viewOffset) {
		// viewOffset is the image offset, which stays null until the view has centred an image, so
		// touches are ignored until then.
		if (viewOffset == null)
			return false;

		boolean consumed = false;

		// Subtracting the offset puts the touch into the same space as cropRect, because the view
		// draws the overlay translated by that offset.
		touchPoint.set(event.getX() - viewOffset.x, event.getY() - viewOffset.y);

		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			dragMode = 0;
			owner.requestRender();
			consumed = true;
			break;

		case MotionEvent.ACTION_DOWN:

			// Hit test: the touch must lie within the crop, widened by the slop on both axes. Edge
			// flags are then added for each edge within slop of the touch.
			int mode = 0;

			boolean inRangeHorizontally = CropUtils.isWithinRange(touchPoint.x,
					touchSlopPx, cropRect.left, cropRect.right);
			boolean inRangeVertically = CropUtils.isWithinRange(touchPoint.y,
					touchSlopPx, cropRect.top, cropRect.bottom);

			if (inRangeHorizontally && inRangeVertically) {
				if (CropUtils.isNear(touchPoint.x, touchSlopPx, cropRect.left)) {
					mode |= DRAG_LEFT | DRAG_MOVE;
				}

				else {
					mode |= DRAG_MOVE;
				}

				if (CropUtils.isNear(touchPoint.x, touchSlopPx, cropRect.right)) {
					mode |= DRAG_RIGHT;
				}

				if (CropUtils.isNear(touchPoint.y, touchSlopPx, cropRect.top)) {
					mode |= DRAG_TOP;
				}

				if (CropUtils.isNear(touchPoint.y, touchSlopPx, cropRect.bottom)) {
					mode |= DRAG_BOT;
				}
			}

			// Any edge grab wins over moving, so the DRAG_MOVE set alongside DRAG_LEFT is dropped
			// here.
			if ((mode & (DRAG_LEFT | DRAG_RIGHT | DRAG_TOP | DRAG_BOT)) != 0) {
				mode &= ~DRAG_MOVE;
			}

			consumed = (mode != 0);
			dragMode = mode;
			// A miss leaves dragMode at 0 and returns false, so the view passes the event on.
			if (!consumed)
				break;

			// The touch point and the crop are stored so each later move is measured from the
			// start of the gesture.
			touchStart.set(touchPoint);
			savedRect.set(cropRect);
			owner.requestRender();

			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger ends the one-finger drag; the view handles the pinch through
			// beginDrag and growCrop.
			dragMode = 0;
			owner.requestRender();
			break;

		case MotionEvent.ACTION_POINTER_UP:
			break;

		case MotionEvent.ACTION_MOVE:

			// Pinch moves are applied by growCrop, not here.
			if (dragMode == 0 || dragMode == DRAG_PINCH)
				break;

			consumed = true;

			if ((dragMode & (DRAG_LEFT | DRAG_RIGHT | DRAG_TOP | DRAG_BOT)) != 0) {

				// Each move starts again from savedRect and the total finger travel, so movements
				// do not pile up across events.
				float dx = touchPoint.x - touchStart.x;
				float dy = touchPoint.y - touchStart.y;

				tempRect.set(savedRect);

				if ((dragMode & DRAG_LEFT) != 0) {
					tempRect.left += dx;
					// With a locked ratio, a width change keeps top fixed and sets bottom. For
					// example, a 400x200 rectangle at ratio 2 dragged left by 100 becomes 300 wide
					// and 150 tall.
					if (aspectRatio > 0) {
						tempRect.bottom = tempRect.top
								+ (tempRect.width() / aspectRatio);
					}
				}

				else
					if ((dragMode & DRAG_RIGHT) != 0) {
						tempRect.right += dx;
						if (aspectRatio > 0) {
							tempRect.bottom = tempRect.top
									+ (tempRect.width() / aspectRatio);
						}
					}

				// A corner sets one horizontal and one vertical flag, so each axis is handled on its own.
						if ((dragMode & DRAG_TOP) != 0) {
							// Vertical edges run after horizontal ones, so on a locked-ratio
							// corner the width derived from the new height replaces the width set
							// above.
							tempRect.top += dy;
							if (aspectRatio > 0) {
								tempRect.right = tempRect.left
										+ (tempRect.height() * aspectRatio);
							}
						}

						else
						if ((dragMode & DRAG_BOT) != 0) {
							tempRect.bottom += dy;
							if (aspectRatio > 0) {
								tempRect.right = tempRect.left
										+ (tempRect.height() * aspectRatio);
							}
						}

				// clampRect both limits tempRect and copies it into cropRect.
				clampRect(tempRect);
			}

			else if ((dragMode & DRAG_MOVE) != 0)
			{
				float dx = touchPoint.x - touchStart.x;
				float dy = touchPoint.y - touchStart.y;

				tempRect.set(savedRect);
				tempRect.offset(dx, dy);
				
				clampRect(tempRect);
			}
			
			owner.requestRender();
			break;
		}

		return consumed;
	}

	public final void cancelDrag() {
		dragMode = 0;
	}

	public final void beginDrag() {

		savedRect.set(cropRect);

		dragMode = DRAG_PINCH;

		owner.requestRender();
	}

	public final void growCrop(float change) {

		// Growth always starts from the rectangle saved by beginDrag, so change is the total
		// spread since the pinch began, not a per-event step.
		tempRect.set(savedRect);

		// Pinch distance is divided by 1.4 and split between the two sides. For example, a change
		// of 56 px grows each side by 20 px, and at aspect 2 top and bottom grow by 10 px each.
		float ratioMagic = 1.4f;

		float grow = change / ratioMagic / 2;
		// A free crop keeps its current proportions while it grows.
		float aspect = aspectRatio > 0 ? aspectRatio : (cropRect
				.width() / cropRect.height());

		float yGrow = grow / aspect;

		tempRect.inset(-grow, -yGrow);

		clampRect(tempRect);

		owner.requestRender();
	}

	/**
	 * Limits a candidate rectangle and commits it as cropRect. In order, it shrinks any side
	 * larger than the limits, applies the fixed ratio, then shifts the rectangle back inside.
	 */
	private void clampRect(RectF rect) {
		// A rectangle under four slops wide or tall is ignored and cropRect is left as it was, so
		// a drag simply stops shrinking at that size.
		if (rect.width() < touchSlopPx * 4 || rect.height() < touchSlopPx * 4)
			return;

		// Oversize is trimmed from the right or bottom edge. Under a locked ratio the other
		// dimension is then derived from the trimmed one.
		if (rect.width() > limitRect.width()) {
			rect.right -= rect.width() - limitRect.width();
			if (aspectRatio > 0)
				rect.bottom = rect.top + rect.width() / aspectRatio;
		}

		if (rect.height() > limitRect.height()) {
			rect.bottom -= rect.height() - limitRect.height();
			if (aspectRatio > 0)
				rect.right = rect.left + rect.height() * aspectRatio;
		}

		if (fixedRatio > 0)
		{
			float currentRatio = rect.width() / rect.height();

			// If no gesture has stored a snapshot yet, one is taken from this rectangle.
			if (savedRect.isEmpty())
				savedRect.set(rect);

			// Only rectangles narrower than fixedRatio are corrected; wider ones pass unchanged. A
			// horizontal drag sets the height from the width, and a vertical drag sets the width
			// from the height. Both are capped at maxSize.
			if (currentRatio < fixedRatio)
			{
				float modWidth = rect.height() * fixedRatio;
				float modHeight = rect.width() / fixedRatio;

				if ((dragMode & (DRAG_LEFT | DRAG_RIGHT)) != 0)
				{
					if (modHeight > maxSize.y)
					{
						rect.right = rect.left + maxSize.x;
						modHeight = maxSize.y;
					}

					rect.bottom = modHeight + rect.top;
				}

				if ((dragMode & (DRAG_TOP | DRAG_BOT)) != 0)
				{
					if (modWidth > maxSize.x)
					{
						rect.bottom = rect.top + maxSize.y;
						modWidth = maxSize.x;
					}

					rect.right = modWidth + rect.left;
				}
				currentRatio = rect.width() / rect.height();
			}

			// scaleX drives the guide frame in draw. It is 1 when the ratio matches, and above 1
			// when the crop stays narrower, for example after a move or a pinch, where neither
			// drag branch applies.
			scaleX = fixedRatio / currentRatio;
		}
		
		// These are shifts, not resizes. The size was already cut to the limits above, so the
		// rectangle ends up fully inside them.
		if (rect.left < limitRect.left)
			rect.offset(limitRect.left - rect.left, 0);

		if (rect.right > limitRect.right)
			rect.offset(limitRect.right - rect.right, 0);

		if (rect.top < limitRect.top)
			rect.offset(0, limitRect.top - rect.top);

		if (rect.bottom > limitRect.bottom)
			rect.offset(0, limitRect.bottom - rect.bottom);

		cropRect.set(rect);
	}

	private static void drawHandle(HandleSprite sprite, GlCanvas canvas,
			float left, float top, float right, float bottom) {

		// The sprite is centred on the midpoint of the segment from (left, top) to (right,
		// bottom), so a handle sits in the middle of the dragged edge.
		float width = sprite.getWidth(), height = sprite.getHeight();

		canvas.save(2);
		canvas.translate(left + (right - left) / 2 - width / 2,
				top + (bottom - top) / 2 - height / 2);
		sprite.draw(canvas);

		canvas.restore();
	}

	private static void enableStencil(GL11 gl) {
		// The stencil is cleared, and every fragment drawn afterwards writes 1, whatever its
		// colour.
		gl.glEnable(GL11.GL_STENCIL_TEST);
		gl.glClear(GL11.GL_STENCIL_BUFFER_BIT);

		gl.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_REPLACE);
		gl.glStencilFunc(GL11.GL_ALWAYS, 1, 1);
	}

	private static void setStencilInside(GL11 gl) {
		gl.glEnable(GL11.GL_STENCIL_TEST);
		// Drawing now passes only where the stencil is not 1 and leaves the stencil unchanged, so
		// later fills land outside the areas marked earlier.
		gl.glStencilFunc(GL11.GL_NOTEQUAL, 1, 1);
		gl.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);
	}

	private static void disableStencil(GL11 gl) {
		gl.glDisable(GL11.GL_STENCIL_TEST);

	}

	public final void draw(GlCanvas canvas) {

		if (borderPaint == null) {
			// Both paints are made once, on the first draw, and reused after that.
			borderPaint = new LinePaint();
			borderPaint.setColor(Color.GREEN);
			borderPaint.setStrokeWidth(2);

		}

		if (shadowPaint == null) {
			shadowPaint = new LinePaint(borderPaint);
			shadowPaint.setStrokeWidth(1);
			shadowPaint.setColor(0xA000FF00);

		}

		GL11 gl = canvas.getGl();

		// The 2 px inset keeps the border strokes inside the crop edge.
		insetRect.set(cropRect);
		insetRect.inset(2, 2);

		scaledRect.set(insetRect);
		scaledInner.set(insetRect);

		// Guides are drawn only when both scale factors are positive; scaleY comes from
		// setScaleFactors or setFixedAspect.
		boolean showGuides = (scaleX > 0.00001 && scaleY > 0.00001);
		if (showGuides)
		{

			CropUtils.scaleRectFromCenter(scaledRect, scaleX, scaleY);

			// The inner frame is scaled by yy in width and xx in height, which makes it roughly
			// the outer frame with width and height swapped. It is shown only if both cross ratios
			// are at most 1.
			float xx = scaledRect.width() / cropRect.height();
			float yy = scaledRect.height() / cropRect.width();

			if (yy <= 1 && xx <= 1 && !locked) {
				CropUtils.scaleRectFromCenter(scaledInner, yy, xx);

				enableStencil(gl);

				RectF o = this.scaledRect, i = this.scaledInner;

				// The buffer holds 40 floats, which is ten line segments of two points each. It is
				// allocated on the first pass and reused.
				FloatBuffer buffer = vertexBuffer != null ? vertexBuffer
						: ByteBuffer
								.allocateDirect(4 * 20 * 2)
								.order(ByteOrder.nativeOrder()).asFloatBuffer();

				((Buffer) buffer).position(0);

				// The first five segments join the outer and inner frames on the right side; the
				// next five mirror them on the left.
				buffer.put(o.right);
				buffer.put(o.top);
				buffer.put(o.right);
				buffer.put(i.top);

				buffer.put(o.right);
				buffer.put(i.top);
				buffer.put(i.right);
				buffer.put(i.top);

				buffer.put(i.right);
				buffer.put(i.top);
				buffer.put(i.right);
				buffer.put(i.bottom);

				buffer.put(i.right);
				buffer.put(i.bottom);
				buffer.put(o.right);
				buffer.put(i.bottom);

				buffer.put(o.right);
				buffer.put(i.bottom);
				buffer.put(o.right);
				buffer.put(o.bottom);

				buffer.put(o.left);
				buffer.put(o.bottom);
				buffer.put(o.left);
				buffer.put(i.bottom);

				buffer.put(o.left);
				buffer.put(i.bottom);
				buffer.put(i.left);
				buffer.put(i.bottom);

				buffer.put(i.left);
				buffer.put(i.bottom);
				buffer.put(i.left);
				buffer.put(i.top);

				buffer.put(i.left);
				buffer.put(i.top);
				buffer.put(o.left);
				buffer.put(i.top);

				buffer.put(o.left);
				buffer.put(i.top);
				buffer.put(o.left);
				buffer.put(o.top);

				((Buffer) buffer).position(0);

				vertexBuffer = buffer;

				canvas.drawLines(vertexBuffer, borderPaint);

				// In landscape, two horizontal lines span the outer frame at the inner frame's top
				// and bottom; otherwise two vertical lines are drawn at the outer frame's sides.
				if (DisplayUtils.isLandscape())
				{
					float startX = scaledRect.left, endX = scaledRect.right;
					float startY = scaledInner.top, endY = scaledInner.bottom;

					canvas.drawLine(startX, startY, endX, startY, borderPaint);

					canvas.drawLine(startX, endY, endX, endY, borderPaint);

				}
				else
				{
					float startX = scaledRect.left, endX = startX;
					float startY = scaledInner.top, endY = scaledInner.bottom;
					canvas.drawLine(startX, startY, endX, endY, borderPaint);

					startX = scaledRect.right;
					endX = startX;
					startY = scaledInner.top;
					endY = scaledInner.bottom;

					canvas.drawLine(startX, startY, endX, endY, borderPaint);
				}

				// In stencil replace mode these fills mark both frames, so the dimming at the next
				// step covers only the parts of the crop outside them.
				canvas.drawRect(scaledRect, 0);
				canvas.drawRect(scaledInner, 0);
				
				setStencilInside(gl);
				canvas.drawRect(insetRect, 0x40000000);

				disableStencil(gl);
			
			} else
			{
				enableStencil(gl);
				canvas.drawRect(scaledRect, borderPaint);
				canvas.drawRect(scaledRect, 0);
				setStencilInside(gl);
				canvas.drawRect(insetRect, 0x40000000);

				disableStencil(gl);
			}
		}

		// Final pass: mark the crop, draw its border, then darken the limit area, grown by 2 px,
		// everywhere outside the crop.
		enableStencil(gl);
		canvas.drawRect(insetRect, 0);
		canvas.drawRect(insetRect, borderPaint);
		setStencilInside(gl);
		canvas.fillRect(limitRect.left -2, limitRect.top -2, limitRect.right +2, limitRect.bottom +2, 0x80000000);

		disableStencil(gl);

		// Handles appear only while dragging, one on each flagged edge; a pinch, which sets only
		// DRAG_PINCH, shows none.
		if (dragMode != 0) {
			if (hasDragFlag(DRAG_TOP))
				drawHandle(horizontalHandle, canvas, cropRect.left,
						cropRect.top, cropRect.right, cropRect.top);
			if (hasDragFlag(DRAG_BOT))
				drawHandle(horizontalHandle, canvas, cropRect.left,
						cropRect.bottom, cropRect.right, cropRect.bottom);
			if (hasDragFlag(DRAG_LEFT))
				drawHandle(verticalHandle, canvas, cropRect.left,
						cropRect.top, cropRect.left, cropRect.bottom);
			if (hasDragFlag(DRAG_RIGHT))
				drawHandle(verticalHandle, canvas, cropRect.right,
						cropRect.top, cropRect.right, cropRect.bottom);
		}

	}

	public final void rescale(float scale, PointF scalePivot) {
		// The factor applied is relative to the previous zoom. For example, going from 0.5 to 2
		// scales the limits and crop by 4 about scalePivot.
		float change = scale / this.zoomLevel;

		CropUtils.scaleRect(limitRect, change, scalePivot);
		CropUtils.scaleRect(cropRect, change, scalePivot);

		this.zoomLevel = scale;
		this.zoomPivot = scalePivot;
	}

	public final void setScaleFactors(float x, float y) {
		
		// Leaving the fixed-aspect mode clears its width, height and ratio. A y below -0.5 locks
		// the guides and uses 1 as scaleY.
		fixedWidth = -1;
		fixedHeight = -1; 
		fixedRatio = -1;
		
		scaleX = x;

		if (y < -0.5) {
			scaleY = 1;
			locked = true;
		}

		else {
			scaleY = y;
			locked = false;
		}

		owner.requestRender();

	}

	public final void setFixedAspect(float width, float height) {
		this.fixedWidth = width;
		this.fixedHeight = height;
		
		// A non-positive width or height stores the values and returns, leaving fixedRatio and the
		// crop unchanged. For example, 16 by 9 gives a ratio of about 1.78, and the crop is
		// rebuilt.
		if (fixedWidth <= 0 || fixedHeight <= 0)
			return;
		
		this.locked = true;
		this.scaleY = 1;

		this.fixedRatio = fixedWidth / fixedHeight;
		
		setRatio(aspectRatio);
	}
}
