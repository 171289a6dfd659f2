// Stand-in for the device's EGL (javax.microedition.khronos.egl): plain Java, no GPU; see InMemoryEGL.
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
	/**
	 * Every caller shares this one in-memory EGL, not the device's.
	 */
	private static final EGL EGL_INSTANCE = new InMemoryEGL();

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
