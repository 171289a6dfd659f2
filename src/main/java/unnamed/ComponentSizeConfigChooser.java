/*
 * Chooses an EGL window config by asking EGL for at least 4-bit RGB and 16-bit depth, then keeping
 * the configs that meet the depth and stencil minimums and picking the one whose RGBA sizes sit
 * closest to the target sizes. Subclasses retarget the match by overwriting the protected size
 * fields after construction, which works because those fields are read only in chooseBestConfig.
 */
package unnamed;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class ComponentSizeConfigChooser extends BaseEglConfigChooser {
	private int[] valueBuffer = new int[1];
	
	/**
	 * Target component sizes for the distance score; depthSize and stencilSize act as minimums
	 * instead.
	 */
	protected int redSize = 4, greenSize = 4, blueSize = 4, alphaSize = 0, depthSize = 16, stencilSize = 0;

	public ComponentSizeConfigChooser(int depthSize, int stencilSize, int renderableType) {
		// A renderableType of -1 leaves EGL_RENDERABLE_TYPE out of the spec.
		super(renderableType != -1 ? new int[] {
            EGL10.EGL_RED_SIZE, 4,
            EGL10.EGL_GREEN_SIZE, 4,
            EGL10.EGL_BLUE_SIZE, 4,
            EGL10.EGL_ALPHA_SIZE, 0,
            EGL10.EGL_DEPTH_SIZE, 16,
            EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT,
            EGL14.EGL_RENDERABLE_TYPE, renderableType,
            EGL10.EGL_NONE
		} : new int[] {
			EGL10.EGL_RED_SIZE, 4,
			EGL10.EGL_GREEN_SIZE, 4,
			EGL10.EGL_BLUE_SIZE, 4,
			EGL10.EGL_ALPHA_SIZE, 0,
			EGL10.EGL_DEPTH_SIZE, 16,
			EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT,
			EGL10.EGL_NONE
		});
		// The depth and stencil minimums filter the configs in chooseBestConfig.
		this.depthSize = depthSize;
		this.stencilSize = stencilSize;
	}

	@Override
	public EGLConfig chooseBestConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
		EGLConfig closestConfig = null;
		// The start value acts as a bound that a real distance does not reach; strict less-than
		// keeps the first of equally scoring configs.
		int closestDistance = 1000;
		for (EGLConfig config: configs) {
			int d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE);
            int s = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE);
            if ((d >= depthSize) && (s >= stencilSize)) {
                int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE);
                int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE);
                int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE);
                int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE);
                // Sum of absolute differences, e.g. against a target of 8,8,8,0 an 8,8,8,8 config
                // scores 8 and a 5,6,5,0 config scores 3+2+3+0=10, so the first wins.
                int distance = Math.abs(r - redSize) + Math.abs(g - greenSize)
                        + Math.abs(b - blueSize) + Math.abs(a - alphaSize);
                if (distance < closestDistance) {
                	closestDistance = distance;
                	closestConfig = config;
                }
            }
        }
        return closestConfig;
	}
	
	private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
		// A failed attribute query reads as 0.
		return egl.eglGetConfigAttrib(display, config, attribute, valueBuffer) ? valueBuffer[0] : 0;
	}
}
