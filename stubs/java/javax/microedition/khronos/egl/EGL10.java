// Stand-in for the device's EGL (javax.microedition.khronos.egl): plain Java, no GPU; see InMemoryEGL.
// The Khronos EGL 1.0 constants the application and InMemoryEGL use; plain EGL_NO_* objects; the
// calls the application makes.
package javax.microedition.khronos.egl;

/**
 * Declares only part of the platform's EGL10: calls such as eglGetCurrentContext, eglQuerySurface,
 * eglCreatePbufferSurface and eglCopyBuffers, and constants such as EGL_SAMPLES, are absent, so
 * code that uses them does not compile against this stub.
 */
public interface EGL10 extends EGL {
	int EGL_SUCCESS = 0x3000;
	int EGL_NOT_INITIALIZED = 0x3001;
	int EGL_BAD_ACCESS = 0x3002;
	int EGL_BAD_ALLOC = 0x3003;
	int EGL_BAD_ATTRIBUTE = 0x3004;
	int EGL_BAD_CONFIG = 0x3005;
	int EGL_BAD_CONTEXT = 0x3006;
	int EGL_BAD_CURRENT_SURFACE = 0x3007;
	int EGL_BAD_DISPLAY = 0x3008;
	int EGL_BAD_MATCH = 0x3009;
	int EGL_BAD_NATIVE_PIXMAP = 0x300A;
	int EGL_BAD_NATIVE_WINDOW = 0x300B;
	int EGL_BAD_PARAMETER = 0x300C;
	int EGL_BAD_SURFACE = 0x300D;
	int EGL_ALPHA_SIZE = 0x3021;
	int EGL_BLUE_SIZE = 0x3022;
	int EGL_GREEN_SIZE = 0x3023;
	int EGL_RED_SIZE = 0x3024;
	int EGL_DEPTH_SIZE = 0x3025;
	int EGL_STENCIL_SIZE = 0x3026;
	int EGL_CONFIG_ID = 0x3028;
	int EGL_SURFACE_TYPE = 0x3033;
	int EGL_NONE = 0x3038;
	int EGL_RENDERABLE_TYPE = 0x3040;
	int EGL_DRAW = 0x3059;
	int EGL_READ = 0x305A;
	int EGL_DONT_CARE = -1;
	int EGL_WINDOW_BIT = 0x04;

	Object EGL_DEFAULT_DISPLAY = null;
	EGLDisplay EGL_NO_DISPLAY = new EGLDisplay() {
		public String toString() { return "EGL_NO_DISPLAY"; }
	};
	EGLContext EGL_NO_CONTEXT = new EGLContext() {
		public javax.microedition.khronos.opengles.GL getGL() { return null; }
		public String toString() { return "EGL_NO_CONTEXT"; }
	};
	EGLSurface EGL_NO_SURFACE = new EGLSurface() {
		public String toString() { return "EGL_NO_SURFACE"; }
	};

	EGLDisplay eglGetDisplay(Object native_display);
	boolean eglInitialize(EGLDisplay display, int[] major_minor);
	boolean eglTerminate(EGLDisplay display);
	boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config);
	boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value);
	EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list);
	boolean eglDestroyContext(EGLDisplay display, EGLContext context);
	EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list);
	boolean eglDestroySurface(EGLDisplay display, EGLSurface surface);
	boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context);
	EGLSurface eglGetCurrentSurface(int readdraw);
	boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface);
	int eglGetError();
}
