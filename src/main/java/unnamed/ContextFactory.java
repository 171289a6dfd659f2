package unnamed;

import android.opengl.GLSurfaceView;

import com.oblatia.wallpapers.utils.DisplayUtils;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Creates OpenGL ES 2 contexts and tells the bound callback when one is created and before one is
 * destroyed.
 */
public class ContextFactory implements GLSurfaceView.EGLContextFactory {
	/**
	 * The EGL_CONTEXT_CLIENT_VERSION attribute, which EGL10 has no constant for.
	 */
	private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

	private EglContextCallback callback;

	public final void bind(EglContextCallback callback) {
		this.callback = callback;
	}

	@Override
	public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
		// A custom factory must ask for ES 2 itself; setEGLContextClientVersion applies only to
		// the default one.
		EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,
				new int[] { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE });
		// The callback hears only of contexts that were actually created.
		if (context != null && context != EGL10.EGL_NO_CONTEXT && callback != null) {
			callback.onContextCreated(context);
		}
		return context;
	}

	@Override
	public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
		// The callback runs while the context still exists, before eglDestroyContext.
		if (callback != null) {
			callback.onContextLost();
		}
		// A failed destroy is only logged.
		if (!egl.eglDestroyContext(display, context)) {
			Logger.error("eglDestroyContext failed: %s", DisplayUtils.eglErrorName(egl.eglGetError()));
		}
	}
}
