// Stand-in for the device's EGL (javax.microedition.khronos.egl): plain Java, no GPU; see InMemoryEGL.
package javax.microedition.khronos.egl;

public abstract class EGLConfig {
}
