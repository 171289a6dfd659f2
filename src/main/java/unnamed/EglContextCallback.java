/*
 * Callbacks for when an EGL context is created and when it is lost.
 */
package unnamed;

import javax.microedition.khronos.egl.EGLContext;

public interface EglContextCallback {
	public void onContextCreated(EGLContext context);
	public void onContextLost();
}
