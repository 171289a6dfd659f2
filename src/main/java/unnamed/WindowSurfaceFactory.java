package unnamed;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Window surfaces for the bound callback: it learns that a new surface is ready, and releases its
 * resources on a surface before that surface is destroyed.
 */
public class WindowSurfaceFactory extends RetryWindowSurfaceFactory {

	private EglSurfaceCallback callback;

	public final void bind(EglSurfaceCallback callback) {
		this.callback = callback;
	}

	@Override
	public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
		EGLSurface surface = super.createWindowSurface(egl, display, config, nativeWindow);
		// A failed create, either null or EGL_NO_SURFACE, is returned as is and the callback is
		// not told.
		if (surface != null && surface != EGL10.EGL_NO_SURFACE && callback != null) {
			// WallpaperRenderer.onWindowSurfaceCreated marks the new surface ready for the next frame
			callback.onWindowSurfaceCreated();
		}
		return surface;
	}

	@Override
	public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
		// The callback runs before super destroys the surface, so it can still release what it
		// made on it.
		if (callback != null) {
			callback.onWindowSurfaceDestroying(egl, display, surface);
		}
		super.destroySurface(egl, display, surface);
	}
}
