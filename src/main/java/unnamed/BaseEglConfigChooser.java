/*
 * Implements GLSurfaceView's config chooser in two steps: chooseConfig asks EGL for every config
 * matching configSpec, then hands them to chooseBestConfig, which subclasses implement to pick
 * one; an empty match or a null pick throws IllegalArgumentException.
 */
package unnamed;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public abstract class BaseEglConfigChooser implements GLSurfaceView.EGLConfigChooser {
	protected int[] configSpec;
	
	public BaseEglConfigChooser(int[] configSpec) {
		this.configSpec = configSpec;
	}

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int[] numConfigs = new int[1];
		// The first call passes a null array only to learn the match count, so the second call can
		// size its array exactly.
		egl.eglChooseConfig(display, configSpec, null, 0, numConfigs);
		int configCount = numConfigs[0];
		if (configCount <= 0) {
			throw new IllegalArgumentException("No configs match configSpec");
		}
		
		EGLConfig[] configs = new EGLConfig[configCount];
		egl.eglChooseConfig(display, configSpec, configs, configCount, numConfigs);
		
		EGLConfig config = chooseBestConfig(egl, display, configs);
		if (config == null) {
			throw new IllegalArgumentException("No config chosen");
		} else {
			return config;
		}
	}
	
	abstract EGLConfig chooseBestConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs);
}
