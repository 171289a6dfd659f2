/*
 * Runs a subclass's GL wallpaper renderer as a dream (screen saver). onAttachedToWindow builds a
 * GLSurfaceView in the dream layout, wires the EGL factories and the renderer to this service, and
 * leaves rendering paused. onDreamingStarted resumes continuous drawing, onDreamingStopped pauses
 * it, and onDetachedFromWindow destroys the renderer. Acting as the renderer's ScrollController,
 * the service switches between continuous and on-demand rendering, forwards redraw requests and
 * queues runnables on the GL thread.
 */
package com.oblatia.wallpapers.base;

import android.opengl.GLSurfaceView;
import android.service.dreams.DreamService;
import android.view.HapticFeedbackConstants;
import android.view.ViewGroup;

import com.oblatia.wallpapers.fx.color.free.R;
import com.pelmetix.lib.utils.ApiLevel;
import com.oblatia.wallpapers.utils.DisplayUtils;

import unnamed.ContextFactory;
import unnamed.LayoutParamsBuilder;
import unnamed.LoggingConfigChooser;
import unnamed.ScrollController;
import unnamed.ScrollMode;
import unnamed.WindowSurfaceFactory;

public abstract class WallpaperDreamBase extends DreamService implements ScrollController {

    private GLSurfaceView glView;

    private ViewGroup container;

    protected WallpaperRenderer renderer;
    /**
     * Always keeps drawing continuous; with any other mode, onFrameDrawn drops the view to
     * on-demand rendering after each frame.
     */
    protected ScrollMode renderMode = ScrollMode.Always;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Exit dream upon user touch
        setInteractive(false);
        setFullscreen(false);

        setContentView(R.layout.dream_wallpaper);
        container = (ViewGroup) findViewById(R.id.dream_container);

        glView = new GLSurfaceView(this);
        // A GLES 2 context is requested only where the device supports it; otherwise the view
        // keeps its default client version.
        if (ApiLevel.supportsGles2) {
            glView.setEGLContextClientVersion(2);
        }

        glView.getHolder().setFormat(DisplayUtils.getSurfaceFormat());

        // Index 0 places the GL view beneath any other children of the dream container.
        container.addView(glView, 0, LayoutParamsBuilder.matchFrame().getLayoutParams());

        // renderer is null on the first attach and again after onDetachedFromWindow, so the EGL
        // wiring and renderer are set up only when no renderer is alive.
        if (renderer == null) {
            WindowSurfaceFactory windowFactory = new WindowSurfaceFactory();
            ContextFactory contextFactory = new ContextFactory();

            glView.setEGLContextFactory(contextFactory);
            glView.setEGLWindowSurfaceFactory(windowFactory);
            glView.setEGLConfigChooser(new LoggingConfigChooser());

            glView.setOnTouchListener(new DreamTouchListener(this));

            renderer = createRenderer();
            // The dream hosts the renderer and the factories report to it; setRenderer is allowed
            // only once per GL view.
            renderer.setCallback(this);
            windowFactory.bind(renderer);
            contextFactory.bind(renderer);

            glView.setRenderer(renderer);
        }
        // Attaching always ends paused; frames begin only once onDreamingStarted resumes the view
        // and renderer.
        pauseRendering();
    }

    private void pauseRendering() {
        glView.onPause();
        renderer.pause();
    }

    abstract protected WallpaperRenderer createRenderer();

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        renderer.destroy();
        renderer = null;
    }

    @Override
    public void onDreamingStarted() {
        super.onDreamingStarted();
        glView.onResume();
        renderer.resume();

        // The offsets are fixed each time dreaming starts, and nothing else in this class changes
        // them.
        renderer.setOffsets(0.5f, 0.5f, 0, 0, 0, 0);
        glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    @Override
    public void onDreamingStopped() {
        super.onDreamingStopped();
        pauseRendering();
    }

    @Override
    public final int getSurfaceWidth(final float aspectRatio) {
        return DisplayUtils.getSurfaceWidth(1f, aspectRatio, -1);
    }

    @Override
    public final int getSurfaceHeight() {
        return DisplayUtils.getSurfaceHeight(1f);
    }

    @Override
    public final void onFrameDrawn(final int renderResult) {
        // Once the view is on-demand, further frames come only from requestRedraw.
        if (renderMode != ScrollMode.Always) {
            if (glView != null) {
                glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            }
        }
    }

    @Override
    public final void requestRedraw() {
        if (glView != null && renderer != null) {
            // GLSurfaceView.requestRender throws NullPointerException when no renderer thread
            // exists yet, so a redraw requested at that moment is dropped.
            try {
                glView.requestRender();
            } catch (NullPointerException ignored) {
            }
        }
    }

    @Override
    public final void setScrollMode(final ScrollMode mode) {
        renderMode = mode;
        // Only a switch to Always restarts continuous drawing at once; other modes take effect at
        // the next onFrameDrawn.
        if (renderMode == ScrollMode.Always) {
            if (glView != null) {
                glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            }
        }
    }

    @Override
    public final void post(Runnable runnable) {
        if (glView != null) {
            // Runnables run on the GL thread; they are dropped when there is no view yet.
            glView.queueEvent(runnable);
        }
    }

    public final void performHapticFeedback(final int feedbackConstant) {
        if (glView != null) {
            // FLAG_IGNORE_VIEW_SETTING plays the feedback even when the view has haptic feedback
            // turned off.
            glView.performHapticFeedback(feedbackConstant, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        }
    }

    public boolean isPreview() {
        return false;
    }
}
