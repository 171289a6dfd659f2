package com.oblatia.egl.ui;

import android.graphics.RectF;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * 2D drawing on an OpenGL ES 1.x context in view pixels (origin top left, y down). The save
 * stack is per frame: whatever a frame leaves saved is restored when the frame ends.
 */
public final class GlCanvas {

	/** Save flag: the model-view matrix. */
	public static final int SAVE_MATRIX = 2;
	/** Save flag for save(): everything the canvas keeps. */
	public static final int SAVE_ALL = -1;

	/**
	 * Shared by every canvas and thread; guarded by its own monitor.
	 */
	private static final ArrayList<Integer> pendingDeletes = new ArrayList<Integer>();
	private static int generation;

	private GL11 gl;
	/**
	 * Up to 64 nested saves per frame; one more throws.
	 */
	private final int[] saveStack = new int[64];
	private int saveDepth;
	/**
	 * Direct, native-order buffers, because GL client arrays on Android must live outside the Java
	 * heap.
	 */
	private final FloatBuffer quad = newBuffer(8);
	private final FloatBuffer texCoords = newBuffer(8);
	private final FloatBuffer lineBuffer = newBuffer(4);
	private int maxTextureSize;

	static FloatBuffer newBuffer(int floats) {
		return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/**
	 * A texture deleted from any thread is freed at the start of the next frame on the GL thread.
	 */
	static void deleteTexture(int id) {
		// 0 is never a texture name, so nothing is queued for it.
		if (id != 0) {
			synchronized (pendingDeletes) {
				pendingDeletes.add(id);
			}
		}
	}

	/**
	 * A new GL context drops every texture; textures compare this number to upload again.
	 */
	static int getGeneration() {
		return generation;
	}

	final void onContextCreated(GL11 gl) {
		// Pending names belong to the lost context. Deleting them in the new one could free new
		// textures that reuse those numbers.
		generation++;
		synchronized (pendingDeletes) {
			pendingDeletes.clear();
		}
		int[] max = new int[1];
		gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, max, 0);
		// Falls back to 1024 when the query gives nothing usable.
		maxTextureSize = max[0] > 0 ? max[0] : 1024;
	}

	final int getMaxTextureSize() {
		return maxTextureSize > 0 ? maxTextureSize : 1024;
	}

	final void beginFrame(GL11 gl, int width, int height) {
		this.gl = gl;
		saveDepth = 0;
		synchronized (pendingDeletes) {
			if (!pendingDeletes.isEmpty()) {
				// Copied and cleared under the lock, so deletes queued after this wait for the
				// next frame.
				int[] ids = new int[pendingDeletes.size()];
				for (int i = 0; i < ids.length; i++) {
					ids[i] = pendingDeletes.get(i);
				}
				pendingDeletes.clear();
				gl.glDeleteTextures(ids.length, ids, 0);
			}
		}
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Top 0 and bottom height make y grow downward. For example, y=0 is the top edge and
		// y=height is the bottom edge.
		gl.glOrthof(0, width, height, 0, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glDisable(GL10.GL_DEPTH_TEST);
		// The stencil test starts every frame off; drawing code turns it on where it needs it.
		gl.glDisable(GL10.GL_STENCIL_TEST);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glClearColor(0f, 0f, 0f, 1f);
		gl.glClearStencil(0);
		// The stencil is cleared to 0 each frame, so an earlier frame's mask never carries over.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_STENCIL_BUFFER_BIT);
		// Stays on for the whole frame; each draw only sets its own pointer.
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	}

	final void endFrame() {
		// Unbalanced saves are popped so the model-view stack does not grow from frame to frame.
		while (saveDepth > 0) {
			restore();
		}
		gl.glDisable(GL10.GL_STENCIL_TEST);
	}

	public final GL11 getGl() {
		return gl;
	}

	public final void save() {
		// SAVE_ALL is -1, all bits set, so it includes SAVE_MATRIX and any flag added later.
		save(SAVE_ALL);
	}

	/**
	 * Saves the state named by the flags; restore() brings it back.
	 */
	public final void save(int flags) {
		if (saveDepth >= saveStack.length) {
			throw new IllegalStateException("GlCanvas save stack overflow");
		}
		saveStack[saveDepth++] = flags;
		if ((flags & SAVE_MATRIX) != 0) {
			gl.glPushMatrix();
		}
	}

	public final void restore() {
		// A restore without a matching save is ignored.
		if (saveDepth == 0) {
			return;
		}
		int flags = saveStack[--saveDepth];
		if ((flags & SAVE_MATRIX) != 0) {
			gl.glPopMatrix();
		}
	}

	public final void translate(float x, float y) {
		gl.glTranslatef(x, y, 0f);
	}

	private void setColor(int argb) {
		// For example, 0x80ff0000 gives red 1, green 0, blue 0 and alpha 128/255, about 0.5.
		gl.glColor4f(((argb >> 16) & 0xff) / 255f, ((argb >> 8) & 0xff) / 255f, (argb & 0xff) / 255f,
				((argb >>> 24) & 0xff) / 255f);
	}

	private void prepareLines(LinePaint paint) {
		gl.glDisable(GL10.GL_TEXTURE_2D);
		setColor(paint.getColor());
		// Widths below 1, including 0 and negative values, are drawn as 1.
		gl.glLineWidth(Math.max(1f, paint.getStrokeWidth()));
	}

	/**
	 * Draws GL_LINES from x,y pairs between the buffer's position and its limit.
	 */
	public final void drawLines(FloatBuffer xyPairs, LinePaint paint) {
		prepareLines(paint);
		// Two floats per vertex and two vertices per line. For example, 8 floats draw 2 lines; an
		// odd trailing float is dropped.
		int count = xyPairs.remaining() / 2;
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, xyPairs);
		gl.glDrawArrays(GL10.GL_LINES, 0, count);
	}

	public final void drawLine(float x1, float y1, float x2, float y2, LinePaint paint) {
		lineBuffer.clear();
		lineBuffer.put(x1).put(y1).put(x2).put(y2);
		lineBuffer.flip();
		drawLines(lineBuffer, paint);
	}

	private void putQuad(float l, float t, float r, float b) {
		quad.clear();
		// Top left, top right, bottom left, bottom right: the order a triangle strip needs. A ring
		// order would draw crossed triangles.
		quad.put(l).put(t).put(r).put(t).put(l).put(b).put(r).put(b);
		quad.flip();
	}

	/**
	 * Fills the rectangle. A transparent colour leaves the pixels as they are but still writes the
	 * stencil while stencil writing is on.
	 */
	public final void drawRect(RectF rect, int argb) {
		fillRect(rect.left, rect.top, rect.right, rect.bottom, argb);
	}

	/**
	 * Outlines the rectangle.
	 */
	public final void drawRect(RectF rect, LinePaint paint) {
		prepareLines(paint);
		quad.clear();
		// Ring order for GL_LINE_LOOP, unlike the strip order of putQuad.
		quad.put(rect.left).put(rect.top).put(rect.right).put(rect.top)
				.put(rect.right).put(rect.bottom).put(rect.left).put(rect.bottom);
		quad.flip();
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, quad);
		gl.glDrawArrays(GL10.GL_LINE_LOOP, 0, 4);
	}

	public final void fillRect(float left, float top, float right, float bottom, int argb) {
		gl.glDisable(GL10.GL_TEXTURE_2D);
		setColor(argb);
		putQuad(left, top, right, bottom);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, quad);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	/**
	 * Draws the part u,v of a bound texture into x,y,w,h.
	 */
	final void drawTexture(int textureId, float u, float v, int x, int y, int w, int h) {
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		gl.glColor4f(1f, 1f, 1f, 1f);
		putQuad(x, y, x + w, y + h);
		texCoords.clear();
		// Corner order matches putQuad. u and v are the fractions of the texture the bitmap
		// covers.
		texCoords.put(0).put(0).put(u).put(0).put(0).put(v).put(u).put(v);
		texCoords.flip();
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, quad);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		// Turned off again so later untextured draws do not read the texture coordinate array.
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}
}
