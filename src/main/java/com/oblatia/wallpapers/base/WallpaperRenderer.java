/*
 * Bridges GLSurfaceView and EGL callbacks to a native renderer held through nativeHandle. The
 * constructor starts a "renderer-bg-ops" thread, creates the native instance, registers for the
 * reload broadcast, and queues the first config load. Each load is counted in pendingOps:
 * beginLoad increments it and reports onActivated, endLoad decrements it and reports onDeactivated
 * at zero, both on the UI thread. Surface callbacks only set surfaceReady, and the next
 * onDrawFrame tells native, applies pending offsets and resizes before rendering. destroy releases
 * the native instance on the background thread only while no EGL context exists; otherwise
 * onContextLost does it later.
 */
package com.oblatia.wallpapers.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.oblatia.wallpapers.fx.color.free.R;
import com.pelmetix.lib.utils.PowerOfTwoSize;
import com.pelmetix.lib.utils.QualityLevel;
import com.pelmetix.lib.utils.TextureSizes;
import com.oblatia.wallpapers.utils.CropMode;
import com.oblatia.wallpapers.utils.DisplayUtils;
import com.oblatia.wallpapers.utils.FrameTimer;
import com.oblatia.wallpapers.utils.RenderSettings;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

import tiny.lib.billing.BillingManager;
import tiny.lib.billing.PurchaseUi;
import tiny.lib.misc.AppGlobals;
import tiny.lib.misc.utils.StringUtils;
import unnamed.EglContextCallback;
import unnamed.EglSurfaceCallback;
import unnamed.Logger;
import unnamed.ScrollController;
import unnamed.ScrollMode;

public abstract class WallpaperRenderer implements GLSurfaceView.Renderer, EglContextCallback, EglSurfaceCallback {
				
	protected boolean resizePending;
	protected int surfaceWidth, surfaceHeight;
	protected boolean paused = true;
	/**
	 * Last result of nRender, with negative results stored as 0; passed to callback.onFrameDrawn.
	 */
	protected int renderResult;
	
	/**
	 * These flags are volatile because the GL thread, the UI thread and renderThread all read
	 * them.
	 */
	volatile boolean contextLost = false;
	private volatile boolean contextReady = false;
	volatile boolean destroyed = false;
	
	private final PurchaseUi billingListener = new PurchaseObserver(this);
		
	volatile Runnable pendingRunnable = null;
	/**
	 * Count of config loads still running; the listener is told on the UI thread when it first
	 * rises and when it returns to zero.
	 */
	final AtomicInteger pendingOps = new AtomicInteger(0);
	
	private CropMode cropMode;
	float aspectRatio;
	protected ScrollMode updateMode = ScrollMode.Always;
	
	/**
	 * Set by scheduleIdleCheck to 20000 ms after the load succeeded.
	 */
	long idleDeadline;
	Runnable idleRunnable;
	
	protected RenderStateListener loadListener;
	private final BroadcastReceiver intentReceiver;
	
	{
		intentReceiver = new SettingsReceiver(this);
		
		idleRunnable = new ReadyCheckTask(this);
	}
	
	static void endLoad (WallpaperRenderer renderer) {
		// Any value of zero or below counts as finished, so an extra endLoad still notifies the
		// listener instead of leaving it active.
		if(renderer.pendingOps.decrementAndGet() <= 0) {
			final RenderStateListener listener = renderer.loadListener;
			if(listener != null) {
				if(AppGlobals.isUiThread()) {
					listener.onDeactivated();
				} else {
					AppGlobals.runOnUiThread(new FinishTask(renderer, listener));
				}
			}
		}
	}
	
	static void scheduleIdleCheck (WallpaperRenderer renderer) {
		renderer.idleDeadline = SystemClock.elapsedRealtime() + 20000L;
		renderer.renderHandler.post(renderer.idleRunnable);
	}
	
	static void reapplyConfig (WallpaperRenderer renderer) {
		renderer.applyConfig(null);
	}
	
	/**
	 * Always returns false after clearing the flag.
	 */
	static boolean clearContextLost (WallpaperRenderer renderer) {
		renderer.contextLost = false;
		return false;
	}
	
	static void onLoadFailed (WallpaperRenderer renderer) {
		endLoad(renderer);
	}
	
	/**
	 * The load ends once native reports its GL resources ready (see ReadyCheckTask).
	 */
	static void onLoadSucceeded (WallpaperRenderer renderer) {
		scheduleIdleCheck(renderer);
	}
	
	final boolean loadConfig (RendererConfigBase config) {
		// Short-circuits, so loadTextures never runs after destroy or with a zero handle.
		return !destroyed && nativeHandle != 0 && loadTextures(config);
	}
	
	final boolean isNativeReadyInstance () {
		return nativeHandle != 0 && nIsEGLStuffLoaded(nativeHandle);
	}
				
	protected final Context context;
	protected SensorHandler sensorHandler;
	public final boolean isPreview;
	protected final boolean isLive;	
	public final RenderSettings utils;
	protected final Configuration config;
	protected final boolean tablet;
	
	public final int randomId;
	
	/**
	 * renderer thread
	 */
	protected final HandlerThread renderThread;
	protected final Handler renderHandler;
	
	public RendererConfigBase rendererConfig;
	
	/**
	 * callback
	 * null allowed
	 */
	protected ScrollController callback;
	
	/**
	 * pending task for wallpaper offset's changes
	 * executed after surface destroyed state released by onSurfaceCreated
	 */
	protected OffsetsHolder pendingTask;
	
	private EGLContext eglContext;
	private boolean surfaceReady;
	protected boolean offsetsLocked;
	protected VelocityTracker velocityTracker;
	protected final FrameTimer frameTimer;
	protected long nativeHandle;
	public final int cpuCores;
	
	public WallpaperRenderer (RendererConfigBase configData, boolean isLive, boolean isPreview) {
		randomId = new Random().nextInt();
				
		this.context = AppGlobals.getContext();
		this.isLive = isLive;
		utils = App.getComponent();
		this.isPreview = isPreview;
		config = context.getResources().getConfiguration();
		
		// Both the large and the xlarge size classes count as tablet.
		tablet = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		
		renderThread = new HandlerThread("renderer-bg-ops", 1);
		renderThread.start();
		renderHandler = new Handler(renderThread.getLooper());
		
		Logger.debug("%s, new renderer(%s, %s)", tablet ? "Tablet device" : "Phone device", isLive, TextureSizes.quality);
		/*
		 * init native staff
		 */
		frameTimer = new FrameTimer();
		this.sensorHandler = new SensorHandler(this);
				
		// The subclass hook runs before the config is resolved and before the native instance
		// exists.
		onInit();
		
		rendererConfig = resolveConfig(configData);
		// A zero handle means native creation failed; the thread started above is quit before
		// throwing, so it does not outlive the failed constructor.
		nativeHandle = nInit(this.isPreview, TextureSizes.quality == QualityLevel.Low, rendererConfig);
		if(nativeHandle == 0) {
			Logger.error("failed to crate native renderer!!!!");
			renderThread.quit();
			throw new RuntimeException("Native renderer failed");
		}
			
		cpuCores = nGetCpuCores(nativeHandle);
				
		// Listens for the action that HbWallpaperService.sendReloadBroadcast sends.
		AppGlobals.registerReceiver(intentReceiver, new IntentFilter(utils.getCachePath()));
				
		// Queues the first texture load on renderThread and counts it through beginLoad.
		applyConfig(rendererConfig);
		
		App.getComponent().isCropEnabled();
		BillingManager.addObserver(billingListener);
		BillingManager.refresh();
	}
	
	protected void onInit () {
		
	}
		
	public final void setCallback (ScrollController callback) {
		this.callback = callback;
	}
	
	public final void setLoadListener (RenderStateListener loadListener) {
		this.loadListener = loadListener;
	}
	
	/**
	 * The load is counted before the RenderTask is posted, so the listener is activated first. A
	 * null config, as from reapplyConfig, is handed to RenderTask unchanged.
	 */
	final void applyConfig (RendererConfigBase rendererConfig) {
		beginLoad();
		
		pendingRunnable = new RenderTask(this, rendererConfig);
		renderHandler.post(this.pendingRunnable);
	}
		
	protected final boolean loadTexture (int textureIndex, String filename) {			
		final Point size;
		final PowerOfTwoSize bitmapSize = 
				TextureSizes.getTextureDimension(isPreview && isLive);
		
		if(StringUtils.isEmpty(filename)) {
			Logger.error("Can't setTexture with empty path");
			size = null;
		} else {
			// A non-zero result packs the loaded image size: width in the upper 16 bits, height in
			// the lower 16. For example, 0x04000300 gives 1024x768 and an aspect ratio of about
			// 1.333.
			final int dim = nSetTexture(nativeHandle, textureIndex, bitmapSize.size, filename);
			if(dim == 0) {
				size = null;
			} else  {
				size = new Point((dim >> 16) & 0xffff, dim & 0xffff);
			}
		}
				
		boolean ok = false;
		
		if(size != null) {
			final float newAspect = size.x / (float)size.y;
			final int cropIx = utils.getPrefs().getInt(R.string.cfg_crop_mode, R.integer.def_crop_mode);
			// The resize is posted only when the aspect ratio or crop mode changed, or on the
			// first load; it also needs a known surface size. The result is true whenever the
			// texture loaded.
			if(aspectRatio != newAspect || cropMode == null || cropIx != cropMode.ordinal()) {
				aspectRatio = newAspect;
				cropMode = CropMode.fromOrdinal(cropIx);
				if(callback != null && surfaceWidth > 0 && surfaceHeight > 0)
					callback.post(new ResizeTask(this));
			}
			ok = true;
		}
		
		return ok;
	}
		
	public final float getFps () {
		return null == frameTimer ? 0 : frameTimer.getFps();
	}
		
	@Override
	public void onDrawFrame(GL10 gl) {
		// surfaceReady is set by the surface callbacks but consumed here, on the GL thread.
		// Offsets that setOffsets kept while there was no native handle are applied only after
		// native knows about the surface.
		if(surfaceReady) {
			nEGLSurfaceCreated(this.nativeHandle);
			
			if(null != pendingTask) {
				pendingTask.applyOffsets(this.nativeHandle);
				pendingTask = null;
			}
			
			this.surfaceReady = false;
		}
		
		if(null != callback && this.resizePending) {
			nResize(this.nativeHandle, this.surfaceWidth, this.surfaceHeight, 
					callback.getSurfaceWidth(this.aspectRatio), 
					callback.getSurfaceHeight(), 
					this.config.orientation == Configuration.ORIENTATION_PORTRAIT);
			this.resizePending = false;
		}
								
		frameTimer.tick();
				
		// Negative results are clamped to 0 before reaching the callback.
		int result = nRender(this.nativeHandle);
		if(result >= 0) {
			this.renderResult = result;
		} else {
			this.renderResult = 0;
		}
		
		if(callback != null) {
			callback.onFrameDrawn(this.renderResult);
		}
	}
	
	public final void pause () {
		this.pauseInternal(false);
	}
	
	/**
	 * Does nothing while already paused; passing true leaves the sensors registered.
	 */
	public void pauseInternal (boolean skipADWSensor) {
		if(false == this.paused) {
			this.paused = true;
						
			if(!skipADWSensor) {
				this.sensorHandler.unregisterSensors();
			}
			
			nPause(this.nativeHandle);
		}
	}
	
	public final void resume () {
		this.resumeInternal(false);
	}
			
	public void resumeInternal (boolean calledFromAdw) {
		// Resuming pushes updateMode to the callback again, in case it was changed while paused.
		if(true == this.paused) {
			this.paused = false;
		
			nResume(this.nativeHandle);
			if(null != callback) {
				callback.setScrollMode(this.updateMode);
			}
			
			if(!calledFromAdw) {
				this.sensorHandler.registerSensors();
			}
		}
	}
	
	private void beginLoad () {
		// Incremented before notifying, so an endLoad from another thread cannot see the count at
		// zero for this load.
		pendingOps.incrementAndGet();
		
		// Read once into a local, because the listener can be replaced from another thread.
		final RenderStateListener listener = loadListener;
		if(listener != null) {
			if(AppGlobals.isUiThread()) {
				listener.onActivated();
			} else {
				AppGlobals.runOnUiThread(new StartTask(this, listener));
			}
		}
	}
				
	protected RendererConfigBase adjustConfig (RendererConfigBase rendererConfigBase) {
		return rendererConfigBase;
	}
	
	private RendererConfigBase resolveConfig (RendererConfigBase rendererConfig) {
		// Mutates the passed config, then swaps in its base config if it has one and runs
		// adjustConfig. updateMode and the callback are updated only when the policy actually
		// changes.
		rendererConfig.isRenderingPreview = this.isPreview;
		
		RendererConfigBase baseConfig = rendererConfig.getBaseConfig();
		if(baseConfig == null)
			baseConfig = rendererConfig;
						
		rendererConfig = adjustConfig(baseConfig);
		
		ScrollMode updateMode = rendererConfig.getUpdatePolicy();						
		if(updateMode != this.updateMode) {
			this.updateMode = updateMode;
			if(null != this.callback) {
				this.callback.setScrollMode(updateMode);
			}
		}
		
		return rendererConfig;
	}
	
	/**
	 * set reload flag
	 */
	public final void reloadConfig (boolean forceReload, RendererConfigBase config) {		
		// A null config means re-reading the stored settings; the current config is told about the
		// new one as its base.
		if(config == null) {
			config = this.utils.getRendererConfig();
			assert config != null;
			if(rendererConfig != null)
				rendererConfig.onBaseAttached(config);
		}
		
		config = resolveConfig(config);
				
		beginLoad();
		
		// This has to run before storeConfig replaces rendererConfig, because needsReload compares
		// against the config still current.
		forceReload = forceReload || config.needsReload(rendererConfig);
		if(forceReload) {
			contextLost = false;
		}
		// The beginLoad above is matched by the endLoad of the counted ConfigChangeTask, whether
		// applyConfig runs or not.
		storeConfig(config, true);
		if(forceReload) {
			applyConfig(config);
		}
	}
	
	public final void setConfig (RendererConfigBase cfg) {
		storeConfig(cfg, false);
	}
	
	private void storeConfig (RendererConfigBase cfg, boolean forceReload) {
		rendererConfig = cfg;
		// rendererConfig changes at once, while the ConfigChangeTask runs later through the
		// callback.
		callback.post(new ConfigChangeTask(this, cfg, forceReload));
	}
	
	public final void reloadCurrentConfig (boolean forceReload) {
		this.reloadConfig(forceReload, null);
	}
	
	public void destroy () {
		destroyed = true;
		sensorHandler.unregisterSensors();
		BillingManager.removeObserver(billingListener);
				
		// The native instance is released here only when no EGL context exists. Otherwise
		// onContextLost calls destroy again once the context is gone, and the release happens
		// then. The handle is zeroed first, so loadConfig and later calls see no instance, and
		// ReleaseTask gets the saved value.
		if(!contextReady && nativeHandle != 0) {
			long nh = this.nativeHandle;
			this.nativeHandle = 0;
			
			renderHandler.post(new ReleaseTask(this, nh));
		}
		
		// destroy can run twice, again from onContextLost, so a failing unregister is ignored.
		try {
			AppGlobals.unregisterReceiver(intentReceiver);
			pendingRunnable = null;
		} catch (Exception ex) {
			//NO-OP
		}
	}
	
	public final void setOffsets (float xOffset, float yOffset, 
			float xOffsetStep, float yOffsetStep,
			int xPixelOffset, int yPixelOffset) {
		
		// Locked offsets pin the view to the centre, with no steps or pixel shift.
		if(offsetsLocked) {
			//force align to center
			xOffset = 0.5f;
			xOffsetStep = 0;
			xPixelOffset = 0;
			yOffset = 0.5f;
			yOffsetStep = 0;		
			yPixelOffset = 0;
		}
		
		final OffsetsHolder diff = new OffsetsHolder(this, xOffset, yOffset,
				xOffsetStep, yOffsetStep,
				xPixelOffset, yPixelOffset);
		// Without a native handle the offsets wait in pendingTask for the next surface setup in
		// onDrawFrame. Otherwise they apply now and any older pending offsets are dropped.
		if(0 == this.nativeHandle) {			
			this.pendingTask = diff;
		} else {
			this.pendingTask = null;
			diff.applyOffsets(this.nativeHandle);
		}
	}
	
	public final void onTouch (MotionEvent event) {
		int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
						
		int nativeAction = -1;
		boolean computeVelocity = false;
		
		if(null == this.velocityTracker) {
			this.velocityTracker = VelocityTracker.obtain();
		}

		// Every event is fed to the tracker, including those not sent to native below.
		this.velocityTracker.addMovement(event);
		
		// Native codes: 0 for down, 1 for cancel, 2 for up, 3 for move; other actions such as
		// pointer events are not forwarded.
		switch (actionCode) {
		case MotionEvent.ACTION_DOWN:
			nativeAction = 0;
			break;
			
		case MotionEvent.ACTION_UP:
			computeVelocity = true;
			nativeAction = 2;
			break;
			
		case MotionEvent.ACTION_CANCEL:
			nativeAction = 1;
			break;
			
		case MotionEvent.ACTION_MOVE:
			nativeAction = 3;
			break;
		}
			
		if(nativeAction >=0) {			
			float xv = 0;
			float yv = 0;
			if(computeVelocity) {
				// Units of 1000 give velocity in pixels per second. It is computed only on up, and
				// the tracker is then recycled, so the next gesture starts with a fresh one.
				this.velocityTracker.computeCurrentVelocity(1000);
				xv = this.velocityTracker.getXVelocity();
				yv = this.velocityTracker.getYVelocity();
				this.velocityTracker.recycle();
				this.velocityTracker = null;
			}
			
			nTouchEvent(nativeHandle, nativeAction, (int)event.getX(), (int)event.getY(), xv, yv);
			this.notifyCallback();
		}
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		surfaceReady = true;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, final int width, final int height) {
		// nResize runs only on a real size change; onContextCreated zeroes the sizes so the first
		// change after a new context always resizes.
		if(width != surfaceWidth || height != surfaceHeight) {
			surfaceWidth = width;
			surfaceHeight = height;
					
			nResize(
					this.nativeHandle, 
					this.surfaceWidth, this.surfaceHeight, 
					callback.getSurfaceWidth(this.aspectRatio), 
					callback.getSurfaceHeight(), 
					this.config.orientation == Configuration.ORIENTATION_PORTRAIT);
		}
	}
	
	private static boolean isValidSurface (EGLSurface surface) {
		return surface != null && EGL10.EGL_NO_SURFACE != surface;
	}

	@Override
	public final void onWindowSurfaceCreated() {
		surfaceReady = true;
	}
	
    /**
     * releases native surface resources; the given surface is made current
     * for the release when it isn't current already, and the previous one is restored after
     */
    @Override
	public final void onWindowSurfaceDestroying(EGL10 egl, EGLDisplay eglDisplay, EGLSurface eglSurface) {
    	EGLSurface oldSurface = egl.eglGetCurrentSurface(EGL10.EGL_READ);
		boolean sameSurface = isValidSurface(oldSurface) && eglSurface == oldSurface;
		boolean  doBinding = !sameSurface;
		boolean unbindRequired = false;
		
		if(doBinding) {
			unbindRequired = egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
			if(!unbindRequired) {
				Logger.error("[%s] sd eglMakeCurrent failed: %s", Thread.currentThread().getName(), DisplayUtils.eglErrorName(egl.eglGetError()));
			}
		}
		
		nEGLSurfaceDestroy(nativeHandle);
		
		if(unbindRequired) {
			// The previous read surface is restored as both draw and read. With no valid previous
			// surface, the context is unbound with EGL_NO_CONTEXT.
			final EGLSurface read = oldSurface == null ? EGL10.EGL_NO_SURFACE : oldSurface;
			final EGLSurface draw = read;
			final EGLContext context = isValidSurface(read) ? eglContext : EGL10.EGL_NO_CONTEXT;
			
			egl.eglMakeCurrent(eglDisplay, draw, read, context);
		}
		
    	// Cleared so that a surface creation reported before this destruction is not passed to
    	// native by the next frame.
    	this.surfaceReady = false;
    }
	    	
	@Override
	public final void onContextCreated(EGLContext eglContext) {
		// Zeroing the stored size makes the next onSurfaceChanged call nResize even if the size is
		// unchanged.
		surfaceHeight = 0;
		surfaceWidth = 0;
		
		this.contextReady = true;
		
		this.eglContext = eglContext;
		nEGLContextCreated(nativeHandle);
		
		// After a lost context, a ResumeTask is posted to the UI thread.
		if(contextLost) {
			AppGlobals.runOnUiThread(new ResumeTask(this));
		}
	}

	@Override
	public final void onContextLost() {
		Logger.debug("eglContextDestroy [%s]", Thread.currentThread().getName());
		if(nativeHandle != 0)
			nEGLContextDestroy(nativeHandle, false);
		
		// Releases native GL state without freeing the instance (needRelease false), so a new
		// context can be attached later.
		surfaceHeight = 0;
		surfaceWidth = 0;
		
		this.eglContext = null;
		this.contextLost = true;
		this.contextReady = false;
		
		// contextReady is now false, so the second destroy call releases the native instance.
		if(destroyed) 
			destroy();
	}
	
	public final RendererConfigBase getConfig () {
		return rendererConfig;
	}
		
	protected final void notifyCallback () {
		if(null != this.callback)
			this.callback.requestRedraw();
	}
	
	protected final boolean isDestroyed () {
		return this.destroyed;
	}
	
	/*
	 * begin native API
	 */
	static native void nResize (long wp_ptr, int win_width, int win_height,
			int virtualWidth, int virtualHeight, boolean portrait);
	static native void nRelease (long wp_ptr);
	static native void nOffsetsChanged (long nativeHandle, float xOffset,
			float yOffset, float xOffsetStep, float yOffsetStep,
			int xPixels, int yPixels);
	static native void nOrientationChanged (long nativeHandle, float pitch,
			float yaw, float roll);
	static native void nConfigChanged (long nativeHandle, Object config);
			
	private static native long nInit (boolean isPreview, boolean isLowPriority, 
			Object netConfig);
	private static native int nGetCpuCores (long nh);
	
	private static native int nRender (long renderer_ptr);
	private static native void nPause (long renderer_ptr);
	private static native void nResume (long renderer_ptr);
	private static native void nTouchEvent (long renderer_ptr, int action, int xCor, int yCor,
			float xVelo, float yVelo);
	private static native int nSetTexture (long renderer_ptr, int texture_ix, int bitmapSize, String filename);
		
	private static native void nEGLContextDestroy (long renderer_ptr, boolean needRelease);
	private static native void nEGLContextCreated (long renderer_ptr);
	private static native void nEGLSurfaceCreated (long renderer_ptr);
	private static native void nEGLSurfaceDestroy (long renderer_ptr);
	
	private static native boolean nIsEGLStuffLoaded(long wpPtr);	
	
	/**
	 * Called from loadConfig only while the renderer is not destroyed and has a native handle.
	 */
	protected abstract boolean loadTextures (RendererConfigBase config);
		
}
