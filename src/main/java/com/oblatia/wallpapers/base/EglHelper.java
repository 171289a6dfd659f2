/*
 * Wraps the EGL10 lifecycle for one GlThread, using that thread's config chooser, context factory
 * and surface factory. initialize gets and initializes the default display and creates a context;
 * createSurface binds a window surface and returns its GL; swapBuffers turns swap errors into a
 * three-way result; destroySurface and finish release the surface, then the context and display.
 * Calls must follow that order, since createSurface throws when initialize has not run or finish
 * has cleared the display. Fatal failures throw RuntimeException carrying the EGL error name.
 */
package com.oblatia.wallpapers.base;

import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

import unnamed.Logger;
import com.oblatia.wallpapers.utils.DisplayUtils;

public final class EglHelper {

	EGLContext context;
	EGLDisplay display;
	EGLSurface surface;
	EGLConfig config;
	EGL10 egl;

	private final GlThread host;

	public EglHelper(GlThread instance) {
		this.host = instance;
	}

	/**
	 * Must run before createSurface; throws if there is no display or initialization fails, and
	 * failWithError throws when the factory gives null or EGL_NO_CONTEXT.
	 */
	public final void initialize() {

		egl = (EGL10) EGLContext.getEGL();

		display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		if (EGL10.EGL_NO_DISPLAY == display) {
			throw new RuntimeException("eglGetDisplay failed");
		}

		int[] version = new int[2];
		if (!egl.eglInitialize(display, version)) {
			throw new RuntimeException("eglInitialize failed");
		}
		// The chosen config is kept for window surface creation and is handed to onSurfaceCreated
		// by GlThread.
		config = host.configChooser.chooseConfig(egl, display);

		context = host.contextFactory.createContext(egl, display, config);
		if (context == null || context == EGL10.EGL_NO_CONTEXT) {
			context = null;
			failWithError("createContext");
		}

		// A new context starts with no surface, so the next createSurface does not try to destroy
		// an old one.
		surface = null;
	}

	/**
	 * Returns the context's GL once a window surface is created and made current. It returns null
	 * only when the factory gives no surface and failImmediately is false; every other failure
	 * throws.
	 */
	public final GL createSurface(SurfaceHolder holder, boolean failImmediately) {
		if (null == egl) {
			throw new RuntimeException("egl not initialized");
		}
		if (null == display) {
			throw new RuntimeException("eglDisplay not initialized");
		}
		if (null == config) {
			throw new RuntimeException("mEglConfig not initialized");
		}

		if (surface != null && surface != EGL10.EGL_NO_SURFACE) {

			/*
			 * Unbind and destroy the old EGL surface, if there is one.
			 */
			egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE,
					EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			host.surfaceFactory.destroySurface(egl, display, surface);
		}

		/*
		 * Create an EGL surface we can render into.
		 */
		GL gl = null;
		surface = host.surfaceFactory.createWindowSurface(egl, display,
				config, holder);

		if (surface != null && surface != EGL10.EGL_NO_SURFACE) {
			if (egl.eglMakeCurrent(display, surface, surface, context)) {
				gl = context.getGL();
			} else {
				failWithError("eglMakeCurrent");
			}
		} else {
			if (failImmediately) {
				failWithError("eglCreateWindowSurface");
			} else {
				gl = null;
			}
		}

		return gl;
	}

	/**
	 * Returns true on success (or an ignorable error), null when the surface
	 * has to be recreated and false when the context was lost.
	 */
	public final Boolean swapBuffers() {
		// The EGL error read after a failed swap decides the result; success returns true.
		if (!egl.eglSwapBuffers(display, surface)) {
			final int eglSwapBuffers = egl.eglGetError();
			switch (eglSwapBuffers) {
				// Out-of-memory and bad-window errors are only logged and fall through to return
				// true, so the caller keeps its surface.
				case EGL10.EGL_BAD_ALLOC:
				case EGL10.EGL_BAD_NATIVE_WINDOW:
					Logger.logf("[%s] eglSwapBuffers returned EGL_BAD_NATIVE_WINDOW."
					, Thread.currentThread().getName());
					break;
				case EGL10.EGL_BAD_CURRENT_SURFACE:
				case EGL10.EGL_BAD_SURFACE:
					// null means the surface is unusable; GlThread destroys it and creates a new
					// one.
					return null;
				case EGL11.EGL_CONTEXT_LOST:
					// false means the context is gone; GlThread tears down and reinitializes all
					// EGL state.
					return false;
				default:
					// Any other error throws, so the true below is never returned for it.
					throwEglError("eglSwapBuffers", eglSwapBuffers);
					break;
			}
		}
		return true;
	}

	/**
	 * Does nothing when no surface exists, so repeated calls are no-ops; the surface is unbound
	 * before it is destroyed.
	 */
	public final void destroySurface() {
		if (surface != null && surface != EGL10.EGL_NO_SURFACE) {
			egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE,
					EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			host.surfaceFactory.destroySurface(egl, display, surface);
			surface = null;
		}
	}

	/**
	 * Releases the context, then terminates the display; afterwards createSurface throws until
	 * initialize runs again.
	 */
	public final void finish() {
		if (context != null) {
			host.contextFactory.destroyContext(egl, display, context);
			context = null;
		}
		if (display != null) {
			egl.eglTerminate(display);
			display = null;
		}
	}

	/**
	 * Reads the pending EGL error right after the failing call, before another EGL call can
	 * replace it.
	 */
	private void failWithError(String function) {
		int error = egl.eglGetError();
		throwEglError(function, error);
	}

	private static void throwEglError(String function, int error) {
		throw new RuntimeException("[" + Thread.currentThread().getName() + "] "
				+ function + " failed: " + DisplayUtils.eglErrorName(error));
	}

}
