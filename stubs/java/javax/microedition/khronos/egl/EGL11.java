// Stand-in for the device's EGL (javax.microedition.khronos.egl): plain Java, no GPU; see InMemoryEGL.
package javax.microedition.khronos.egl;

public interface EGL11 extends EGL10 {
	int EGL_CONTEXT_LOST = 0x300E;
}
