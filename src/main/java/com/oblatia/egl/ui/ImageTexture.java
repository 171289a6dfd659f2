package com.oblatia.egl.ui;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * A bitmap drawn through a GL texture. The texture is uploaded on the GL thread at the first draw
 * (again after the GL context was lost); recycle() frees it from any thread.
 */
public abstract class ImageTexture {

	private int textureId;
	/**
	 * -1 never matches a generation, so the first draw always uploads.
	 */
	private int uploadedGeneration = -1;
	private float u = 1f, v = 1f;
	/**
	 * Volatile because recycle() may run on any thread while draw runs on the GL thread.
	 */
	private volatile boolean recycled;

	/**
	 * The pixels to show; null draws nothing.
	 */
	protected abstract Bitmap getBitmap();

	public void draw(GlCanvas canvas, int x, int y, int w, int h) {
		if (recycled) {
			return;
		}
		// After a context change the old name belonged to the lost context, so a new one is made
		// without deleting it.
		if (uploadedGeneration != GlCanvas.getGeneration() || textureId == 0) {
			if (!upload(canvas)) {
				return;
			}
		}
		canvas.drawTexture(textureId, u, v, x, y, w, h);
	}

	private static int nextPowerOfTwo(int n) {
		int p = 1;
		while (p < n) {
			p <<= 1;
		}
		return p;
	}

	private boolean upload(GlCanvas canvas) {
		Bitmap bitmap = getBitmap();
		if (bitmap == null || bitmap.isRecycled()) {
			return false;
		}
		GL11 gl = canvas.getGl();
		int max = canvas.getMaxTextureSize();
		Bitmap src = bitmap;
		// A bitmap larger than the GL limit is uploaded scaled down to fit it.
		if (src.getWidth() > max || src.getHeight() > max) {
			// For example, 4000x2000 with max 2048 gives k=0.512 and a 2048x1024 copy.
			float k = Math.min((float) max / src.getWidth(), (float) max / src.getHeight());
			src = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (src.getWidth() * k)),
					Math.max(1, (int) (src.getHeight() * k)), true);
		}
		// For example, 300x200 goes into 512x256 storage, so u=300/512, about 0.586, and
		// v=200/256=0.78125.
		int texW = nextPowerOfTwo(src.getWidth());
		int texH = nextPowerOfTwo(src.getHeight());
		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		textureId = ids[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		// Power-of-two storage, the bitmap in its top left corner.
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, texW, texH, 0, GL10.GL_RGBA,
				GL10.GL_UNSIGNED_BYTE, null);
		GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, src);
		u = (float) src.getWidth() / texW;
		v = (float) src.getHeight() / texH;
		if (src != bitmap) {
			// Only the scaled copy is recycled; the source bitmap stays with whoever getBitmap
			// returns it for.
			src.recycle();
		}
		uploadedGeneration = GlCanvas.getGeneration();
		return true;
	}

	public void recycle() {
		recycled = true;
		// A texture from an earlier context went away with that context, so it is not queued.
		if (textureId != 0 && uploadedGeneration == GlCanvas.getGeneration()) {
			GlCanvas.deleteTexture(textureId);
		}
		textureId = 0;
	}
}
