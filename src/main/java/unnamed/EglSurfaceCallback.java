package unnamed;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Notified when an EGL window surface is created or destroyed.
 */
public interface EglSurfaceCallback {
	public void onSurfaceDestroyed();
	public void onSurfaceCreated2(EGL10 egl, EGLDisplay display, EGLSurface surface);
}
