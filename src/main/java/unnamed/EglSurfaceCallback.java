package unnamed;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Notified when an EGL window surface is created and before one is destroyed.
 */
public interface EglSurfaceCallback {
	public void onWindowSurfaceCreated();
	public void onWindowSurfaceDestroying(EGL10 egl, EGLDisplay display, EGLSurface surface);
}
