/*
 * Sizes the wallpaper surface from the screen dimensions, the scale and the crop mode, and picks a
 * pixel format by probing the EGL color depth on a helper thread. It also opens the system
 * live-wallpaper screen and names EGL error codes. getSurfaceFormat calls chooseEglConfig, which
 * starts an EglChooseTask that calls back into queryEglConfig and readEglConfig, and it blocks
 * until that task notifies. The chosen format is computed once and kept in a volatile field.
 * getSurfaceWidth reads the crop mode from RenderSettings and may call getSurfaceHeight for its
 * height hint.
 */
package com.oblatia.wallpapers.utils;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.widget.Toast;

import com.oblatia.wallpapers.fx.color.free.R;
import com.pelmetix.lib.utils.ScreenUtils;
import com.oblatia.wallpapers.base.HbWallpaperService;

import java.util.HashMap;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import tiny.lib.misc.App;
import tiny.lib.misc.utils.IntentUtils;
import tiny.lib.misc.utils.ObjectHolder;

import unnamed.LoggingConfigChooser;
import unnamed.Logger;

public class DisplayUtils {
	/**
	 * Keyed by CropMode with Float values; Custom has no entry, so getCropAspect returns 1 for it.
	 */
	private static final HashMap cropAspects = new HashMap();

	static {
		cropAspects.put(CropMode.Universal, 1.5f);
		cropAspects.put(CropMode.Portrait, 2.0f);
		cropAspects.put(CropMode.Landscape, 1.5f);
	}
	
	/**
	 * Runs on the EglChooseTask thread. It returns null if there is no default display or the
	 * display cannot be initialized; otherwise it reads the chosen config's color sizes and
	 * terminates the display again.
	 */
	static EglColorConfig queryEglConfig(GLSurfaceView.EGLConfigChooser chooser)
	{
		EGL10 egl = (EGL10) EGLContext.getEGL();
		EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		if (display == EGL10.EGL_NO_DISPLAY)
			return null;

		int[] version = new int[2];
		if (!egl.eglInitialize(display, version))
			return null;

		EGLConfig config = chooser.chooseConfig(egl, display);

		EglColorConfig c = readEglConfig(egl, display, config);
		egl.eglTerminate(display);
		return c;
	}
	
	/**
	 * Example: Portrait gives 2.0, and Universal and Landscape give 1.5; a mode without an entry,
	 * such as Custom or null, gives 1.
	 */
	public static float getCropAspect(CropMode cropMode)
	{
		Float value = (Float) cropAspects.get(cropMode);
		return value == null ? 1 : value;
	}


	/**
	 * Starts from the screen width times 1.5 in landscape or 2 in portrait. With a positive
	 * background aspect and a non-Universal crop mode, the multiplier becomes height hint times
	 * aspect over screen width, but never below 1. Example in portrait with width 1080 and hint
	 * 1920: aspect 1.5 gives 1920*1.5/1080 = 2.67 and a width of 2880, while aspect 0.5 gives
	 * 0.89, clamped to 1, so 1080.
	 */
	public static int getSurfaceWidth(float scale, float bgTexAspect, int hint) {
        boolean isLandscape = ScreenUtils.isLandscape();
        float screenX = ScreenUtils.getScreenSize().x;
		float multi;
		if (isLandscape) {
			multi = 1.5f;
		} else {
			multi = 2f;
		}

		if (bgTexAspect > 0) {
			CropMode mode = CropMode.fromOrdinal(((RenderSettings) App.getComponent(RenderSettings.class)).getPrefs().getInt(R.string.cfg_crop_mode, R.integer.def_crop_mode));
			Logger.debug("bgTexAspect=%s, cropMode=%s", bgTexAspect, mode);
			if (mode != CropMode.Universal) {
				// A hint of zero or less falls back to the scaled surface height.
				if (hint <= 0) {
					hint = getSurfaceHeight(scale) ;
				}
				multi = ((float) hint) * bgTexAspect / screenX;
				if (multi < 1f) {
					multi = 1f;
				}
			}
		}

		screenX *= multi;
		// A scale at or near zero is skipped so it is never divided by. Only landscape widths are
		// scaled here, while getSurfaceHeight scales only portrait heights.
		if (isLandscape && scale > 0.00001) {
			screenX /= scale;
		}

		return (int) screenX;	
	}


	/**
	 * Returns the screen height, divided by scale in portrait only; for example 1920 at scale 2
	 * gives 960.
	 */
	public static int getSurfaceHeight(float scale) {
        boolean isLandscape = ScreenUtils.isLandscape();
        float screenY = ScreenUtils.getScreenSize().y;

		if (!isLandscape && scale > 0.00001) {
			screenY /= scale;
		}
		return (int) screenY;
	}

	/**
	 * A single buffer reused by every getConfigAttrib call.
	 */
	private static int[] configValue = new int[1];

	/**
	 * Returns 0 when any argument is null or the attribute query fails, so a missing config reads
	 * as zero bits.
	 */
	private static int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
		if (config == null || egl == null || display == null)
			return 0;

		if (egl.eglGetConfigAttrib(display, config, attribute, configValue))
			return configValue[0];
		return 0;
	}

	//0 -> undefined
	private static volatile int surfaceFormat = 0;
	
	/**
	 * Computed once, with double-checked locking on the volatile field. A null config or at least
	 * 24 color bits (for example 8+8+8) selects TRANSLUCENT; fewer bits (for example 5+6+5 = 16)
	 * select RGB_565.
	 */
	public static int getSurfaceFormat()
	{
		if (surfaceFormat == 0) {
			synchronized (DisplayUtils.class) {
				if (surfaceFormat == 0) {
					EglColorConfig eglConfig = chooseEglConfig(new LoggingConfigChooser());
					String val;
					if (eglConfig == null || eglConfig.colorBits >= 24) {
						surfaceFormat = PixelFormat.TRANSLUCENT;
						val = "TRANSLUCENT";
					} else {
						surfaceFormat = PixelFormat.RGB_565;
						val = "RGB_565";
					}
					Logger.info("EGL color size is %s => %s", eglConfig, val);
				}
			}
		}
		return surfaceFormat;
	}
	
	/**
	 * Returns true only on API 16 or later, when the change-live-wallpaper intent resolves and the
	 * wallpaper service is enabled; any exception is logged and yields false. Without an activity,
	 * the intent is started from the application with FLAG_ACTIVITY_NEW_TASK.
	 */
	private static boolean changeLiveWallpaper(Activity context)
	{
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
				if (IntentUtils.canHandleIntent(intent)) {
					if (App.isComponentEnabled(HbWallpaperService.class)) {
						intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
								new ComponentName(App.getContext(), App.getClassName(HbWallpaperService.class)));
						if (context == null) {
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							App.startActivity(intent);
						} else {
							context.startActivity(intent);
						}
						return true;
					}
				}
			}
		} catch (Exception e) {
			Logger.error("LWP change failed", e);
		}
		return false;
	}

	public static void showLiveWallpaperHint(Activity context) {
		// Fallback: opens the general live-wallpaper chooser and shows a long, centered toast
		// whose HTML hint includes the wallpaper name.
		if (!changeLiveWallpaper(context)) {
			IntentUtils.openLiveWallpaperChooser(context);
			String name = ((RenderSettings) App.getComponent(RenderSettings.class)).getWallpaperName();
			Toast t = Toast.makeText(context,
					Html.fromHtml(context.getString(R.string.live_wallpaper_hint, name)),
					Toast.LENGTH_LONG);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		}
	}
	
	public static EglColorConfig readEglConfig(EGL10 egl, EGLDisplay display, EGLConfig config)
	{
		// First value sums the red, green and blue sizes into total color bits; second is the alpha
		// size.
		EglColorConfig result = new EglColorConfig(
					getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE) +
					getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE) +
					getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE),
				getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE));
		
		return result;
	}

	private static EglColorConfig chooseEglConfig(final GLSurfaceView.EGLConfigChooser chooser) {
		final Object lock = new Object(); 
		final ObjectHolder result = new ObjectHolder(null);
		// The query runs on its own thread, and this thread waits on lock until EglChooseTask
		// notifies.
		Thread t = new Thread(new EglChooseTask(lock, result, chooser));
		//lock synchronized so eglTask will no proceed, before we call lock.wait()
		synchronized (lock) {
			t.start();
			try {
				// If interrupted, the holder is read as it is and may still hold null, which
				// getSurfaceFormat treats as TRANSLUCENT.
				lock.wait();
			} catch (InterruptedException e) {
				//ignore
			}
		}
		return (EglColorConfig) result.getValue();

	}	
	
	public static String eglErrorName(int err) {
		String n;
		switch (err) {
			case EGL10.EGL_BAD_ACCESS: n = "EGL_BAD_ACCESS"; break;
			case EGL10.EGL_BAD_ALLOC: n = "EGL_BAD_ALLOC"; break;
			case EGL10.EGL_BAD_ATTRIBUTE: n = "EGL_BAD_ATTRIBUTE"; break;
			case EGL10.EGL_BAD_CONFIG: n = "EGL_BAD_CONFIG"; break;
			case EGL10.EGL_BAD_CONTEXT: n = "EGL_BAD_CONTEXT"; break;
			case EGL10.EGL_BAD_CURRENT_SURFACE: n = "EGL_BAD_CURRENT_SURFACE"; break;
			case EGL10.EGL_BAD_DISPLAY: n = "EGL_BAD_DISPLAY"; break;
			case EGL10.EGL_BAD_MATCH: n = "EGL_BAD_MATCH"; break;
			case EGL10.EGL_BAD_NATIVE_PIXMAP: n = "EGL_BAD_NATIVE_PIXMAP"; break;
			case EGL10.EGL_BAD_NATIVE_WINDOW: n = "EGL_BAD_NATIVE_WINDOW"; break;
			case EGL10.EGL_BAD_PARAMETER: n = "EGL_BAD_PARAMETER"; break;
			case EGL10.EGL_BAD_SURFACE: n = "EGL_BAD_SURFACE"; break;
			case EGL11.EGL_CONTEXT_LOST: n = "EGL_CONTEXT_LOST"; break;
			case EGL10.EGL_SUCCESS: n = "EGL_SUCCESS"; break;
			case EGL10.EGL_NOT_INITIALIZED: n = "EGL_NOT_INITIALIZED"; break;
			// Unknown codes print as eight uppercase hex digits; for example 255 becomes 000000FF.
			default: n = String.format("%08X", err);
		}
		
		return n;
	}
	

	
	
	
	
	
	
}
