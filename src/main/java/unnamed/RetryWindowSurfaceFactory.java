package unnamed;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class RetryWindowSurfaceFactory implements GLSurfaceView.EGLWindowSurfaceFactory {

	@Override
	public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
		EGLSurface surface = null;
		// Keeps retrying until the native window accepts a surface; a window whose surface is gone,
		// or an interrupt, gives null, which the caller takes as a failed surface
		while (surface == null) {
			try {
				surface = egl.eglCreateWindowSurface(display, config, nativeWindow, null);
			} catch (Throwable ex) {
				if (nativeWindow instanceof SurfaceHolder && !((SurfaceHolder) nativeWindow).getSurface().isValid()) {
					Logger.error("eglCreateWindowSurface", ex);
					return null;
				}
			}
			if (surface == null) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
					return null;
				}
			}
		}
		return surface;
	}

	@Override
	public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
		egl.eglDestroySurface(display, surface);
	}
}
