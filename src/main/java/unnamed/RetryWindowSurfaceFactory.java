package unnamed;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class RetryWindowSurfaceFactory implements GLSurfaceView.EGLWindowSurfaceFactory {

	@Override
	public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
		EGLSurface surface = null;
		// Keeps retrying until the native window accepts a surface
		while (surface == null) {
			try {
				surface = egl.eglCreateWindowSurface(display, config, nativeWindow, null);
			} catch (Throwable ex) {
			}
			if (surface == null) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException ex) {}
			}
		}
		return surface;
	}

	@Override
	public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
		egl.eglDestroySurface(display, surface);
	}
}
