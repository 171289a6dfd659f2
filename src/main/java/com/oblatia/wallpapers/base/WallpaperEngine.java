package com.oblatia.wallpapers.base;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.oblatia.wallpapers.utils.DisplayUtils;

import unnamed.ContextFactory;
import unnamed.LoggingConfigChooser;
import unnamed.ScrollController;
import unnamed.ScrollMode;
import unnamed.WindowSurfaceFactory;

/**
 * Live wallpaper engine around a WallpaperRenderer: the engine is the renderer's host, and passes it
 * visibility, launcher offsets and touches. Every engine that is not the picker's preview counts
 * as a running wallpaper instance.
 */
public abstract class WallpaperEngine extends RenderEngine implements ScrollController {

	protected final WallpaperRenderer renderer;
	private ScrollMode scrollMode = ScrollMode.Always;
	private boolean counted;

	public WallpaperEngine(WallpaperService service, WallpaperRenderer renderer) {
		super(service);
		this.renderer = renderer;
	}

	protected abstract int getEngineType();

	@Override
	public void onCreate(SurfaceHolder surfaceHolder) {
		super.onCreate(surfaceHolder);
		setTouchEventsEnabled(true);

		// Set before the GL thread starts, so the renderer has its host from the first GL call on.
		renderer.setCallback(this);
		final ContextFactory contextFactory = new ContextFactory();
		contextFactory.bind(renderer);
		final WindowSurfaceFactory surfaceFactory = new WindowSurfaceFactory();
		surfaceFactory.bind(renderer);
		startRendering(renderer, new LoggingConfigChooser(), contextFactory, surfaceFactory);

		// Only non-preview engines count. The counted flag makes onDestroy undo exactly what was
		// done here.
		if (!isPickerPreview()) {
			counted = true;
			HbWallpaperService.instanceCount++;
		}
	}

	/**
	 * isPreview() needs the engine attached to the wallpaper manager; an engine that is not
	 * attached is no preview.
	 */
	private boolean isPickerPreview() {
		try {
			return isPreview();
		} catch (NullPointerException e) {
			return false;
		}
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		if (visible) {
			// By now super has already resumed or paused the GL thread.
			renderer.resume();
		} else {
			renderer.pause();
		}
	}

	@Override
	public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
			int xPixelOffset, int yPixelOffset) {
		super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
		renderer.setOffsets(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		renderer.onTouch(event);
	}

	@Override
	public void onDestroy() {
		// the GL thread releases the context first, then the renderer is released
		super.onDestroy();
		renderer.destroy();
		// Cleared first, so a second onDestroy cannot decrement the count twice.
		if (counted) {
			counted = false;
			HbWallpaperService.instanceCount--;
		}
	}

	@Override
	public final int getSurfaceWidth(float aspectRatio) {
		return DisplayUtils.getSurfaceWidth(1f, aspectRatio, getSurfaceHeight());
	}

	@Override
	public final int getSurfaceHeight() {
		return DisplayUtils.getSurfaceHeight(1f);
	}

	@Override
	public final void requestRedraw() {
		requestRender();
	}

	@Override
	public final void onFrameDrawn(int renderResult) {
		// outside Always mode, a frame is drawn only when asked for
		if (scrollMode != ScrollMode.Always) {
			// This runs after every drawn frame, so continuous drawing ends after one frame once
			// the mode is no longer Always.
			setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		}
	}

	@Override
	public final void post(Runnable r) {
		// The runnable runs on the GL thread, or is dropped when there is none.
		queueEvent(r);
	}

	@Override
	public final void setScrollMode(ScrollMode mode) {
		scrollMode = mode;
		// Only Always switches to continuous drawing here. Other modes keep the current render
		// mode until the next drawn frame.
		if (mode == ScrollMode.Always) {
			setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		}
	}
}
