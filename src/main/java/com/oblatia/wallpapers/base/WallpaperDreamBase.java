package com.oblatia.wallpapers.base;

import android.opengl.GLSurfaceView;
import android.service.dreams.DreamService;
import android.view.HapticFeedbackConstants;
import android.view.ViewGroup;

import com.pelmetix.lib.utils.ApiLevel;
import com.oblatia.wallpapers.utils.Stretch;
import com.oblatia.wallpapers.utils.SurfaceUtils;

import unnamed.GlConfigChooser;
import unnamed.GlContextFactory;
import unnamed.GlWindowSurfaceFactory;
import unnamed.Ids;
import unnamed.LayoutHelper;
import unnamed.Layouts;
import unnamed.RenderHost;
import unnamed.RenderMode;

/**
 * Daydream that renders a wallpaper renderer into a GLSurfaceView and acts as the renderer's host.
 */
public abstract class WallpaperDreamBase extends DreamService implements RenderHost {

    private GLSurfaceView glView;

    private ViewGroup container;

    protected WallpaperRenderer renderer;
    protected RenderMode renderMode = RenderMode.Always;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Exit dream upon user touch
        setInteractive(false);
        // The dream's content view comes from the layout, and the GL view is inserted under it at
        // index 0.
        setFullscreen(false);

        setContentView(Layouts.dream_wallpaper);
        container = (ViewGroup) findViewById(Ids.dream_container);

        glView = new GLSurfaceView(this);
        // A GLES2 context is requested only where supported; otherwise the view's default client
        // version applies.
        if (ApiLevel.supportsGles2) {
            glView.setEGLContextClientVersion(2);
        }

        SurfaceUtils.setupHolder(glView.getHolder());

        container.addView(glView, 0, LayoutHelper.getInstance().matchParentParams());

        // Renderer setup runs only once per renderer; after detach clears it, the next attach
        // builds a new one.
        if (renderer == null) {
            GlWindowSurfaceFactory windowFactory = new GlWindowSurfaceFactory();
            GlContextFactory contextFactory = new GlContextFactory();

            glView.setEGLContextFactory(contextFactory);
            glView.setEGLWindowSurfaceFactory(windowFactory);
            glView.setEGLConfigChooser(new GlConfigChooser());

            glView.setOnTouchListener(new DreamTouchListener(this));

            renderer = createRenderer();
            // init precedes setHost and the factory bindings, and start follows setRenderer, which
            // the GL view allows only once per instance.
            renderer.init();

            renderer.setHost(this);
            windowFactory.setRenderer(renderer);
            contextFactory.setRenderer(renderer);

            glView.setRenderer(renderer);
            renderer.start();
        }
        // Rendering stays paused after attach until dreaming starts, so nothing draws before the
        // dream is shown.
        pauseRendering();
    }

    /**
     * View and renderer are paused together so the GL thread and renderer state stay in step.
     */
    private void pauseRendering() {
        glView.onPause();
        renderer.pause();
    }

    abstract protected WallpaperRenderer createRenderer();

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Destroying and clearing the renderer makes the next attach create a fresh one.
        renderer.destroy();
        renderer = null;
    }

    @Override
    public void onDreamingStarted() {
        super.onDreamingStarted();
        glView.onResume();
        renderer.resume();

        // Offsets of 0.5 center the wallpaper, as there is no launcher scrolling in a dream.
        renderer.setOffsets(0.5f, 0.5f, 0, 0, 0, 0);
        glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    @Override
    public void onDreamingStopped() {
        super.onDreamingStopped();
        pauseRendering();
    }

    @Override
    public final int getScaledSize(final float aspectRatio, final Stretch stretch) {
        // A dream has no launcher pages, so a width factor of 1 is used.
        return SurfaceUtils.scaledSize(1f, aspectRatio, stretch, -1);
    }

    @Override
    public final int getDefaultSize() {
        return SurfaceUtils.defaultSize(1f);
    }

    @Override
    public final void onRenderIdle(final int x) {
        // In Always mode the view keeps drawing continuously; other modes drop to on-demand
        // drawing when the renderer reports idle.
        if (renderMode != RenderMode.Always) {
            if (glView != null) {
                glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            }
        }
    }

    @Override
    public final void requestRender() {
        // Both view and renderer must exist; a NullPointerException raised while the view is being
        // torn down is swallowed.
        if (glView != null && renderer != null) {
            try {
                glView.requestRender();
            } catch (NullPointerException ignored) {
            }
        }
    }

    @Override
    public final void setRenderMode(final RenderMode mode) {
        renderMode = mode;
        // Only Always switches back to continuous drawing here; other modes take effect at the
        // next idle report.
        if (renderMode == RenderMode.Always) {
            if (glView != null) {
                glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            }
        }
    }

    @Override
    public final void queueEvent(Runnable runnable) {
        if (glView != null) {
            glView.queueEvent(runnable);
        }
    }

    @Override
    public final void performHapticFeedback(final int feedbackConstant) {
        if (glView != null) {
            glView.performHapticFeedback(feedbackConstant, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        }
    }

    @Override
    public boolean isPreview() {
        // A dream is never a preview.
        return false;
    }
}
