/*
 * Config chooser for OpenGL ES 2 window surfaces that targets RGB888 or RGB565 with no alpha,
 * requires 16-bit depth, and logs the chosen config's RGBA sizes with the current thread name.
 */
package unnamed;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public final class LoggingConfigChooser extends ComponentSizeConfigChooser {
	/**
	 * Its own scratch buffer, since the parent's is private.
	 */
	private int[] valueBuffer = new int[1];

	public LoggingConfigChooser(boolean force565) {
		// A stencil minimum of -1 accepts any stencil size, including configs whose query fails
		// and reads as 0.
		super(16, -1, EGL14.EGL_OPENGL_ES2_BIT);
		if (force565) {
			redSize = 5;
			greenSize = 6;
			blueSize = 5;
		} else {
			redSize = 8;
			greenSize = 8;
			blueSize = 8;
		}
	}
	
	public LoggingConfigChooser() {
		this(false);
	}

	@Override
	public final EGLConfig chooseBestConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
		EGLConfig config = super.chooseBestConfig(egl, display, configs);
		if (config == null) {
			// A null pick is logged here and then makes chooseConfig throw.
			Logger.d("[%s] ES CONFIG CHOSEN: (null)", Thread.currentThread().getName());
		} else {
			Logger.d("[%s] ES CONFIG CHOSEN: (%s, %s, %s, %s)", 
				Thread.currentThread().getName(),
				getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE),
				getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE),
				getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE),
				getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE));
		}
		return config;
	}
	
	private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
		return egl.eglGetConfigAttrib(display, config, attribute, valueBuffer) ? valueBuffer[0] : 0;
	}
}
