package com.oblatia.wallpapers.base;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * Wallpaper engine that draws through a GlThread: the thread follows the engine's surface and
 * visibility, and stops when the engine is destroyed.
 */
public class RenderEngine extends WallpaperService.Engine {

	/**
	 * Milliseconds per frame in continuous mode.
	 */
	static final long FRAME_INTERVAL = 16L;

	/**
	 * Null before startRendering and after onDestroy, and every call below checks for that.
	 */
	volatile GlThread glThread;

	public RenderEngine(WallpaperService service) {
		service.super();
	}

	/**
	 * Creates and starts the GL thread; it must run before the first onResume/onPause, which wait
	 * for its answer.
	 */
	public final void startRendering(GLSurfaceView.Renderer renderer, GLSurfaceView.EGLConfigChooser configChooser,
			GLSurfaceView.EGLContextFactory contextFactory, GLSurfaceView.EGLWindowSurfaceFactory surfaceFactory) {
		glThread = new GlThread(this, renderer, configChooser, contextFactory, surfaceFactory);
		// Set before start(), so the thread sees this interval from its first frame on.
		glThread.frameInterval = FRAME_INTERVAL;
		glThread.start();
	}

	@Override
	public void onSurfaceCreated(SurfaceHolder holder) {
		super.onSurfaceCreated(holder);
		// Surface events that come before startRendering are dropped.
		if (glThread != null) {
			glThread.setSurface(holder);
		}
	}

	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		super.onSurfaceChanged(holder, format, width, height);
		if (glThread != null) {
			glThread.setSize(width, height);
		}
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder) {
		// The GL thread gives up the surface before super returns, since the surface must not be
		// used once onSurfaceDestroyed has returned.
		if (glThread != null) {
			glThread.clearSurface();
		}
		super.onSurfaceDestroyed(holder);
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		if (glThread != null) {
			if (visible) {
				glThread.onResume();
			} else {
				glThread.onPause();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (glThread != null) {
			// Blocks until the GL thread has ended. Clearing the field afterwards turns the later
			// calls into no-ops.
			glThread.requestExitAndWait();
			glThread = null;
		}
	}

	public final void requestRender() {
		if (glThread != null) {
			glThread.requestRender();
		}
	}

	public final void setRenderMode(int renderMode) {
		if (glThread != null) {
			glThread.setRenderMode(renderMode);
		}
	}

	public final void queueEvent(Runnable r) {
		if (glThread != null) {
			glThread.queueEvent(r);
		}
	}
}
