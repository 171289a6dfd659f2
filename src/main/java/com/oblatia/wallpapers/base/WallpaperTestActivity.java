/*
 * Fullscreen preview of the wallpaper renderer, with an optional test bar, an FPS readout and
 * buttons for settings and for applying the wallpaper. onCreate always builds the GLSurfaceView
 * and starts an FPS ticker on the main looper, and onStart attaches the subclass's renderer once.
 * onResume and onPause resume and pause the view, the renderer and the ticker together. Touch
 * events are passed on to the renderer, and the hide_bar extra hides the test bar.
 */
package com.oblatia.wallpapers.base;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.oblatia.wallpapers.fx.color.free.R;
import com.oblatia.wallpapers.utils.DisplayUtils;
import com.oblatia.wallpapers.utils.PeriodicTicker;

import tiny.lib.misc.App;
import tiny.lib.misc.app.ExActivity;
import tiny.lib.misc.app.ViewInjector;
import tiny.lib.misc.utils.IntentUtils;

import unnamed.ContextFactory;
import unnamed.LayoutBinding;
import unnamed.LayoutParamsBuilder;
import unnamed.LoggingConfigChooser;
import unnamed.ScrollController;
import unnamed.ScrollMode;
import unnamed.ViewBinding;
import unnamed.WindowFlagUtils;
import unnamed.WindowSurfaceFactory;

@LayoutBinding(id = "R.layout.wallpaper_test_activity")
public abstract class WallpaperTestActivity extends ExActivity
        implements ScrollController {

    /**
     * Built unconditionally in onCreate, so unlike in the settings screen the lifecycle methods
     * use it without null checks.
     */
    GLSurfaceView glView;
    /**
     * Ticks on the main looper with FpsUpdateRunnable; started in onCreate, paused and resumed
     * with the activity and released in onDestroy.
     */
    PeriodicTicker fpsCounter;
    /* Member variable for button shown when no live wallpaper set */
    @ViewBinding(id = "R.id.apply_wp")
    Button btnApplyWallpaper;
    @ViewBinding(id = "R.id.settings")
    Button btnSettings;
    protected WallpaperRenderer renderer;
    @ViewBinding(id = "R.id.container")
    ViewGroup container;
    private ViewVisibilityController loadingView;
    @ViewBinding(id = "R.id.test_bar")
    View testBar;
    @ViewBinding(id = "R.id.fps")
    TextView tvFps;
    /**
     * Always keeps rendering continuous; other modes drop to on-demand after the next drawn frame.
     */
    protected ScrollMode applyMode = ScrollMode.Always;

    /**
     * Runs on each resume and again 1.5 s later through App.postDelayed; onPause removes the
     * delayed run.
     */
    private Runnable refreshTask = new ApplyButtonUpdater(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        WindowFlagUtils.enableHardwareAcceleration(this);
        // Window features must be requested before any content view is set, so this call precedes
        // super.onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        ViewInjector.inject(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        loadingView = new ViewVisibilityController(findViewById(R.id.loading_view));
        glView = new GLSurfaceView(this);
        glView.setEGLContextClientVersion(2);
        glView.getHolder().setFormat(DisplayUtils.getSurfaceFormat());
        // Index 0 puts the preview beneath the container's other children.
        container.addView(glView, 0, LayoutParamsBuilder.matchFrame().getLayoutParams());
        fpsCounter = new PeriodicTicker(new Handler(Looper.getMainLooper()), new FpsUpdateRunnable(this));
        fpsCounter.ensureStarted();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Same wiring as the settings screen: the EGL factories and the config chooser go in
        // before setRenderer, and the renderer is built once.
        if (renderer == null) {
            final WindowSurfaceFactory surfaceFactory = new WindowSurfaceFactory();
            final ContextFactory contextFactory = new ContextFactory();
            glView.setEGLContextFactory(contextFactory);
            glView.setEGLWindowSurfaceFactory(surfaceFactory);
            glView.setEGLConfigChooser(new LoggingConfigChooser());
            renderer = createRenderer();
            renderer.setCallback(this);
            surfaceFactory.bind(renderer);
            contextFactory.bind(renderer);
            glView.setRenderer(renderer);
            renderer.setLoadListener(loadingView);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The renderer is destroyed after super.onDestroy and then dropped; the ticker is released
        // last.
        renderer.destroy();
        renderer = null;
        fpsCounter.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The settings screen's fullscreen preview sets hide_bar to true, which hides the test
        // bar.
        boolean hideBar = getBooleanExtra("hide_bar");
        testBar.setVisibility(hideBar ? View.GONE : View.VISIBLE);
        refreshTask.run();
        App.postDelayed(refreshTask, 1500L);

        glView.onResume();
        renderer.resume();
        fpsCounter.resume();
        // Continuous rendering is forced on every resume, whatever applyMode holds; onFrameDrawn
        // may switch it back to on-demand.
        glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        App.postDelayed(new CenterRetryRunnable(this), 250L);
    }


    @Override
    protected void onPause() {
        // The delayed refresh is cancelled before the view, the renderer and the ticker are
        // paused.
        App.removeCallbacks(refreshTask);
        super.onPause();
        glView.onPause();
        renderer.pause();
        fpsCounter.pause();
    }

    @Override
    public void onClick(View v) {
        // The settings button is matched by id and the apply button by reference; the settings
        // class comes from the subclass.
        if (v.getId() == R.id.settings) {
            startActivity(IntentUtils.createIntentFor(getSettingsClass()));
        }
        else if(v == btnApplyWallpaper) {
            DisplayUtils.showLiveWallpaperHint(this);
        }
        else {
            super.onClick(v);
        }
    }

    @Override
    public final int getSurfaceWidth(float aspectRatio) {
        // -1 is passed as the height argument, where the settings screen passes getSurfaceHeight().
        return DisplayUtils.getSurfaceWidth(1.0F, aspectRatio, -1);
    }

    /**
     * Factor 1.0 with no view-height maximum, unlike the settings screen's 2.0.
     */
    @Override
    public final int getSurfaceHeight() {
        return DisplayUtils.getSurfaceHeight(1.0F);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionevent) {
        // The renderer sees every touch event, and the result of super.onTouchEvent is returned
        // unchanged.
        boolean flag = super.onTouchEvent(motionevent);
        renderer.onTouch(motionevent);
        return flag;
    }

    @Override
    public final void onFrameDrawn(int renderResult) {
        if (applyMode != ScrollMode.Always && glView != null) {
            glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
    }

    @Override
    public final void requestRedraw() {
        if (glView != null && renderer != null) {
            try {
                glView.requestRender();
            } catch (NullPointerException npe) {
            }
        }

    }

    @Override
    public final void setScrollMode(ScrollMode mode) {
        applyMode = mode;
        if (applyMode == ScrollMode.Always && glView != null) {
            glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        }
    }

    @Override
    public final void post(final Runnable runnable) {
        // Runs the runnable on the GL thread via queueEvent.
        if (glView != null) {
            glView.queueEvent(runnable);
        }
    }

    protected abstract WallpaperRenderer createRenderer();

    protected abstract Class getSettingsClass();
}
