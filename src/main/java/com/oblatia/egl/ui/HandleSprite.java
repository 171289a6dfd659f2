/*
 * Decodes the drawable once in the constructor and hands the bitmap to ImageTexture, which uploads
 * it at the first draw. If decoding yields null, width and height are 0 and drawing shows nothing.
 */
package com.oblatia.egl.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A small drawable resource drawn at its own size at the canvas origin.
 */
public final class HandleSprite extends ImageTexture {

	private final Bitmap bitmap;
	private final int width, height;

	public HandleSprite(Context context, int drawableRes) {
		bitmap = BitmapFactory.decodeResource(context.getResources(), drawableRes);
		// A failed decode gives a 0 x 0 sprite, and getBitmap returns null, so ImageTexture.draw
		// returns before drawing.
		width = bitmap != null ? bitmap.getWidth() : 0;
		height = bitmap != null ? bitmap.getHeight() : 0;
	}

	@Override
	protected Bitmap getBitmap() {
		return bitmap;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final void draw(GlCanvas canvas) {
		// Callers position the sprite by translating the canvas before this call.
		draw(canvas, 0, 0, width, height);
	}
}
