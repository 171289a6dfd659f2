package com.oblatia.egl.ui;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Surface view hosting one {@link GlView}. Layout and touches reach the content through this
 * view's own layout and touch calls on the UI thread; frames are drawn on the GL thread when
 * asked for. Both run under one lock, because the content's state is shared between them.
 */
public class GLRootView extends GLSurfaceView implements GLSurfaceView.Renderer {

	/**
	 * Guards content: layout and touches on the UI thread and drawing on the GL thread all take
	 * it.
	 */
	private final Object lock = new Object();
	private final GlCanvas canvas = new GlCanvas();
	private GlView content;
	private int surfaceWidth, surfaceHeight;

	public GLRootView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The crop overlay dims around the crop through the stencil buffer.
		setEGLConfigChooser(new StencilConfigChooser());
		setRenderer(this);
		// Frames are drawn only on requestRender(), so content must call invalidate() after
		// changing what it shows.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	public void setRootContent(GlView view) {
		synchronized (lock) {
			if (content != null) {
				content.attachTo(null);
			}
			content = view;
			if (view != null) {
				view.attachTo(this);
				// Before the first layout the view is 0x0. Content attached then gets its bounds
				// from onLayout instead.
				if (getWidth() > 0 && getHeight() > 0) {
					view.layout(0, 0, getWidth(), getHeight());
				}
			}
		}
		// Redraws so that a removed content disappears and a new one shows at once.
		requestRender();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		synchronized (lock) {
			if (content != null) {
				content.layout(0, 0, right - left, bottom - top);
			}
		}
		requestRender();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled;
		synchronized (lock) {
			handled = content != null && content.onTouchEvent(event);
		}
		// Touches the content does not handle fall through to the surface view's default handling.
		return handled || super.onTouchEvent(event);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		canvas.onContextCreated((GL11) gl);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Written and read only on the GL thread, so no lock is taken.
		surfaceWidth = width;
		surfaceHeight = height;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		synchronized (lock) {
			canvas.beginFrame((GL11) gl, surfaceWidth, surfaceHeight);
			try {
				if (content != null) {
					content.render(canvas);
				}
			} finally {
				// Runs even when render throws, so the saves the content left open are still
				// popped.
				canvas.endFrame();
			}
		}
	}

	/**
	 * Picks the first config with a stencil buffer, preferring 8 bits per colour.
	 */
	static final class StencilConfigChooser implements GLSurfaceView.EGLConfigChooser {

		/**
		 * Tried in order. The last spec has no stencil, so a device without one still gets a
		 * config.
		 */
		private static final int[][] SPECS = {
				{EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
						EGL10.EGL_STENCIL_SIZE, 1, EGL10.EGL_NONE},
				{EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
						EGL10.EGL_STENCIL_SIZE, 1, EGL10.EGL_NONE},
				{EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_NONE}};

		@Override
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
			for (int[] spec : SPECS) {
				int[] count = new int[1];
				// The first call only counts the matches. The second fills an array of that size.
				if (!egl.eglChooseConfig(display, spec, null, 0, count) || count[0] <= 0) {
					continue;
				}
				EGLConfig[] configs = new EGLConfig[count[0]];
				if (egl.eglChooseConfig(display, spec, configs, configs.length, count) && count[0] > 0) {
					return configs[0];
				}
			}
			// Reached only when no spec matches at all.
			throw new IllegalArgumentException("No EGL config available");
		}
	}
}
