/*
 * Preference screen for a live wallpaper, with a live OpenGL preview behind the list. onCreate
 * builds the GLSurfaceView only on devices with live wallpaper support and when forceRender is
 * false. onStart then attaches a renderer from the subclass's createRenderer, and onResume and
 * onPause resume and pause both. setUserInteracting marks a pending reload, which onPause sends as
 * a broadcast carrying the renderer's randomId. While the screen is paused, instanceReceiver
 * listens for reloads and restores the stored preference values. List scrolling and dialogs pause
 * and resume rendering, and a HintOverlay is shown while any PremiumGate preference reports
 * pending settings.
 */
package com.oblatia.wallpapers.base;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;

import com.pelmetix.lib.preference.DialogStateListener;
import com.pelmetix.lib.preference.ImagePreference;
import com.pelmetix.lib.preference.MultiActionPreference;
import com.pelmetix.lib.preference.OnActionListener;
import com.pelmetix.lib.preference.PreferenceManagerHelper;
import com.pelmetix.lib.preference.ValueRestorer;
import com.pelmetix.ui.MoreAppsActivity;
import com.oblatia.preference.LocationPreference;
import com.oblatia.preference.PremiumGate;
import com.oblatia.preference.PremiumPreference;
import com.oblatia.wallpapers.utils.RenderSettings;
import com.oblatia.wallpapers.utils.DisplayUtils;
import com.oblatia.wallpapers.fx.color.free.R;

import java.util.Collections;
import java.util.HashSet;

import tiny.lib.billing.BillingManager;
import tiny.lib.misc.app.BaseDialog;
import tiny.lib.misc.app.ExPreferenceActivity;
import tiny.lib.misc.app.ProgressHelper;
import tiny.lib.misc.app.ViewInjector;
import tiny.lib.misc.utils.IntentUtils;
import tiny.lib.misc.utils.StringUtils;

import unnamed.ContextFactory;
import unnamed.LayoutParamsBuilder;
import unnamed.Logger;
import unnamed.LoggingConfigChooser;
import unnamed.PreferenceBinding;
import unnamed.ScrollController;
import unnamed.ScrollMode;
import unnamed.ViewBinding;
import unnamed.WindowFlagUtils;
import unnamed.WindowSurfaceFactory;

public abstract class WallpaperSettingActivity extends ExPreferenceActivity
        implements AbsListView.OnScrollListener, OnActionListener,
        DialogStateListener, RenderCallback, ScrollController {

    /**
     * Static, so it spans activity instances. While it is true, the next onResume skips the
     * more-apps prompt and then clears it.
     */
    private static boolean moreAppsShown;
    /**
     * When true, onCreate builds no GL preview but still checks for the info dialog, even where
     * live wallpapers are unsupported. A subclass must set it before onCreate reaches that check.
     */
    protected boolean forceRender;
    /**
     * Every PremiumGate in the preference hierarchy; rebuilt by createPreferenceActions and
     * scanned by hasPendingSettings and any.
     */
    protected final HashSet<PremiumGate> customPreferences = new HashSet<PremiumGate>();
    /**
     * Set from App.getComponent() at the start of onCreate; most other methods read it without a
     * null check.
     */
    protected RenderSettings config;
    protected final Handler handler = new Handler();
    /**
     * True when this package's name equals config.getSourcePath(); refreshLicense does nothing
     * while it is false.
     */
    protected boolean ready;
    protected final HashSet<Preference> preferencesToClear = new HashSet<Preference>();
    /**
     * Created in onStart only when a preview view exists, and set back to null in onDestroy, so
     * callers check it.
     */
    public WallpaperRenderer renderer;
    @PreferenceBinding(
            enabled = false,
            id = "R.string.cfg_prefs_actions")
    protected MultiActionPreference prefActions;
    @PreferenceBinding(
            id = "R.string.cfg_battery_usage")
    protected Preference prefBatterySaving;
    @PreferenceBinding(
            clickable = true,
            enabled = false,
            id = "R.string.cfg_fullscreen_preview")
    protected Preference prefFullscreenPreview;
    @PreferenceBinding(
            clickable = true,
            enabled = false,
            id = "R.string.cfg_how_to_use")
    protected Preference prefHowToUse;
    @PreferenceBinding(
            clickable = true,
            enabled = false,
            id = "R.string.cfg_purchase_all")
    protected PremiumPreference prefPurchaseAll;
    @PreferenceBinding(
            clickable = true,
            enabled = false,
            id = "R.string.cfg_upgrade")
    protected Preference prefUpgrade;
    @ViewBinding(
            id = "R.id.container")
    private ViewGroup container;
    /**
     * Its stopped flag is saved as dialog_dismissed and decides whether a recreated screen shows
     * the info dialog again.
     */
    private DialogFactory dialog;
    private BaseDialog dialogInstance;
    /**
     * Null when live wallpapers are unsupported or forceRender is set; rendering calls check it or
     * renderer before use.
     */
    private GLSurfaceView glView;
    private ViewVisibilityController loadingView;
    private HintOverlay hintPanel;
    private boolean pendingFlag = false;
    /**
     * Set by setUserInteracting and consumed by onPause, which sends one reload broadcast and
     * clears it.
     */
    private boolean pendingReload = false;
    /**
     * Sticky: any setUserInteracting(true) sets it, and it stays set until onPause passes it with
     * the broadcast and clears it.
     */
    private boolean rendererDirty = false;
    /**
     * Run once in onResume and again 1.5 s later; onPause removes the delayed run.
     */
    private Runnable refreshTask = new RefreshSettingsRunnable(this);
    /**
     * Tracks whether instanceReceiver is registered, since unregisterReceiver throws for a
     * receiver that is not registered.
     */
    private boolean receiverRegistered = false;
    /**
     * True when the device lacks live wallpaper support; then onStart creates no renderer.
     */
    private boolean showIntro;

    /* Member variable for button shown when no live wallpaper set */
    @ViewBinding(id = "R.id.apply_wp")
    Button btnApplyWallpaper;


    /**
     * Always keeps rendering continuous; any other mode lets onFrameDrawn drop to on-demand
     * rendering after a frame.
     */
    protected ScrollMode applyMode = ScrollMode.Always;

    // Broadcast receiver for when the wallpaper is reloaded (by this
    // application or another instance).
    private final BroadcastReceiver instanceReceiver =
            new InstanceChangeReceiver(this);
    /**
     * Not posted by this class; it refreshes only the hint panel.
     */
    private Runnable postUpdateTask = new ReloadSettingsRunnable(this);

    /**
     * Hides the apply button while HbWallpaperService reports running instances and shows it
     * otherwise, then re-evaluates the hint panel.
     */
    static void updateApplyButton(WallpaperSettingActivity activity) {
        activity.btnApplyWallpaper.setVisibility(HbWallpaperService.hasInstances() ? View.GONE : View.VISIBLE);
        activity.updateHintPanel();
    }

    static void refreshLicense(WallpaperSettingActivity activity) {
        if (activity.ready) {
            activity.config.isHighQuality();
        }
    }

    /**
     * Hook for subclasses to apply a theme before the content is created.
     */
    protected void applyTheme() {
    }

    /**
     * Makes the next onResume skip the more-apps prompt, as the more-apps action does.
     */
    public static void suppressMoreApps() {
        moreAppsShown = true;
    }

    protected static boolean isFullVersion() {
        return false;
    }

    @Override
    protected void createPreferenceActions() {
        super.createPreferenceActions();

        // Both sets are cleared before refilling, so repeated calls rebuild them from the current
        // hierarchy.
        preferencesToClear.clear();
        Collections.addAll(preferencesToClear, new Preference[]{
                prefBatterySaving, prefFullscreenPreview
        });

        if (prefActions != null) {
            // Action ids are drawable resource ids; onAction and refreshPreferences compare
            // against the same values.
            prefActions.addActions(R.drawable.action_facebook, R.drawable.action_twitter, R.drawable.action_feedback,
                    R.drawable.action_more_apps, R.drawable.action_rate_app, R.drawable.action_how_to_use);
            prefActions.setActionListener(this);
            prefActions.setItemBackground(R.drawable.action_background);
        }

        if (prefPurchaseAll != null) {
            preferencesToClear.add(prefPurchaseAll);
            prefPurchaseAll.setClickHandler(new PreferenceCheckCondition(this));
            prefPurchaseAll.setStateListener(new PreferenceToggleListener(this));
        }

        // refreshPreferences dereferences prefActions without a check, so the screen must contain
        // that preference.
        refreshPreferences();

        getListView().setOnScrollListener(this);
        customPreferences.clear();
        for (Preference p : PreferenceManagerHelper.flattenPreferences(this)) {
            if (p instanceof PremiumGate) {
                customPreferences.add((PremiumGate) p);
            }
        }
    }

    /**
     * Reached through a tap on the hint panel. With an empty upgrade_product_id it opens the store
     * page for config's source path. Otherwise a purchased product opens a store search and an
     * unpurchased one starts a purchase.
     */
    @Override
    public final void onReady() {
        final String packageName = getString(R.string.upgrade_product_id);
        if (StringUtils.isEmpty(packageName)) {
            IntentUtils.openMarketDetails(this, config.getSourcePath());
            return;
        }

        if (BillingManager.isPurchased(packageName)) {
            String packageTitle = "Example+Studio";
            IntentUtils.openMarketSearch(this, packageTitle);
        } else {
            BillingManager.requestPurchase(packageName);
        }
    }

    /**
     * Returns true at the first gate whose updateActionState is true and that is not locked. The
     * loop stops there, so later gates are not asked.
     */
    protected boolean hasPendingSettings() {
        for (PremiumGate preference : customPreferences) {
            if (preference.updateActionState() && !preference.isLocked()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Like hasPendingSettings but ignores isLocked; it also stops at the first gate whose
     * updateActionState is true.
     */
    public final boolean any() {
        for (PremiumGate preference : customPreferences) {
            if (preference.updateActionState()) {
                return true;
            }
        }

        return false;
    }

    protected final void refreshPreferences() {
        config.isHighQuality();

        if (prefUpgrade != null) {
            removePreference(prefUpgrade);
            prefUpgrade = null;
        }

        // Once locked, the purchase-all entry is removed and the field becomes null, so later
        // calls never restore it.
        if (prefPurchaseAll != null) {
            if (prefPurchaseAll.isLocked()) {
                removePreference(prefPurchaseAll);
                prefPurchaseAll = null;
            }
        }

        // The how-to-use action shows only while no wallpaper instance runs; the hasAction check
        // keeps it from being added twice.
        if (HbWallpaperService.hasInstances()) {
            prefActions.removeAction(R.drawable.action_how_to_use);
        } else if (!prefActions.hasAction(R.drawable.action_how_to_use)) {
            prefActions.addAction(R.drawable.action_how_to_use);
        }
    }

    private void unregisterInstanceReceiver() {
        if (receiverRegistered) {
            unregisterReceiver(instanceReceiver);
            receiverRegistered = false;
        }
    }

    /* Activity lifecycle */


    @Override
    public void onCreate(Bundle savedInstanceState) {
        WindowFlagUtils.enableHardwareAcceleration(this);
        config = App.getComponent();
        ready = StringUtils.equalsNullSafe(getPackageName(), config.getSourcePath());

        // onSaveInstanceState always stores theme_persist as true, so applyTheme runs on a first
        // creation but not on recreation from saved state.
        if (savedInstanceState == null || !savedInstanceState.getBoolean("theme_persist", false)) {
            applyTheme();
        }

        super.onCreate(savedInstanceState);
        // container is first read below this call.
        ViewInjector.inject(this);

        loadingView = new ViewVisibilityController(findViewById(R.id.loading_view));
        dialog = new DialogFactory(this);

        // Without live wallpaper support the exit dialog is shown and, unless forceRender is set,
        // the preview and info dialog are skipped.
        showIntro = !IntentUtils.hasLiveWallpaperSupport();
        if (showIntro) {
            dialog.createExitDialog().show();
        }

        if (!showIntro || forceRender) {
            if (!forceRender) {
                glView = new GLSurfaceView(this);
                glView.setEGLContextClientVersion(2);
                glView.getHolder().setFormat(DisplayUtils.getSurfaceFormat());
                // setPreserveEGLContextOnPause exists only from API 11, so older releases skip it.
                if (Build.VERSION.SDK_INT >= 11) {
                    glView.setPreserveEGLContextOnPause(true);
                }
                glView.setOnTouchListener(new WallpaperTouchListener(this));
                // Index 0 puts the preview beneath the container's other children.
                container.addView(glView, 0, LayoutParamsBuilder.matchFrame().getLayoutParams());
            }
            final boolean dialogDismissed = savedInstanceState != null
                    && savedInstanceState.getBoolean("dialog_dismissed", false);
            // The info dialog opens when no wallpaper instance runs, unless a saved state says the
            // dialog was stopped.
            if (!dialogDismissed && !HbWallpaperService.hasInstances()) {
                showDialog();
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Builds the renderer once; a later onStart after onStop finds renderer set and keeps it.
        if (!showIntro && renderer == null && glView != null) {
            final WindowSurfaceFactory surfaceFactory = new WindowSurfaceFactory();
            final ContextFactory contextFactory = new ContextFactory();
            glView.setEGLContextFactory(contextFactory);
            glView.setEGLWindowSurfaceFactory(surfaceFactory);
            // GLSurfaceView accepts EGL factories and a config chooser only before setRenderer, so
            // setRenderer comes after them.
            glView.setEGLConfigChooser(new LoggingConfigChooser());

            renderer = createRenderer();
            renderer.setCallback(this);
            // Both factories are bound to the renderer before it is handed to the view.
            surfaceFactory.bind(renderer);
            contextFactory.bind(renderer);
            glView.setRenderer(renderer);
            glView.setOnClickListener(this);
            renderer.setLoadListener(loadingView);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The receiver only listens while the screen is paused, so resuming stops it.
        unregisterInstanceReceiver();
        refreshTask.run();
        handler.postDelayed(refreshTask, 1500L);
        if (renderer != null) {
            // A non-null renderer means glView was built, since onStart creates the renderer only
            // when a preview view exists.
            glView.onResume();
            renderer.resume();
            renderer.setLoadListener(loadingView);
            handler.postDelayed(new CenterTouchRunnable(this), 250L);
        }

        // moreAppsShown skips the prompt for one resume and is cleared afterwards, so the next
        // resume checks again.
        if (!moreAppsShown) {
            MoreAppsActivity.checkAndShowPrompt(this);
        }

        moreAppsShown = false;
    }


    @Override
    protected void onPause() {
        handler.removeCallbacks(refreshTask);
        final int id;
        if (renderer != null) {
            glView.onPause();
            renderer.pause();
            // InstanceChangeReceiver skips broadcasts whose instance_id equals its renderer's
            // randomId; without a renderer, 0 is sent.
            id = renderer.randomId;
        } else {
            id = 0;
        }
        if (pendingReload) {
            HbWallpaperService.sendReloadBroadcast(id, rendererDirty);
        }

        pendingReload = false;
        rendererDirty = false;
        super.onPause();
        // Registered after super.onPause and kept until the next onResume or onDestroy, so reloads
        // made elsewhere while this screen is hidden restore its preference values.
        if (!receiverRegistered) {
            registerReceiver(instanceReceiver, new IntentFilter(config.getCachePath()));
            receiverRegistered = true;
        }

        pendingFlag = false;
    }


    @Override
    protected void onDestroy() {
        // The load listener is cleared before destroy, and the receiver is unregistered in case
        // onPause registered it.
        if (renderer != null) {
            renderer.setLoadListener((RenderStateListener) null);
        }
        unregisterInstanceReceiver();
        super.onDestroy();
        if (renderer != null) {
            renderer.destroy();
        }
        renderer = null;
    }

    /**
     * Used while the list scrolls or a dialog is open. It pauses the renderer, switches the view
     * to on-demand rendering and marks the hint panel idle so that a later showNext can start.
     */
    private void setScrollRendering(boolean forcePause) {
        if (glView != null) {
            renderer.pauseInternal(forcePause);
            glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }

        if (hintPanel != null) {
            hintPanel.hideNext();
        }
    }

    /**
     * Counterpart of setScrollRendering: resumes the renderer and starts the next hint message if
     * the panel is visible and idle.
     */
    private void setIdleRendering(boolean force) {
        if (renderer != null) {
            renderer.resumeInternal(force);
        }

        if (hintPanel != null) {
            hintPanel.showNext();
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the preview opens the fullscreen preview, the same way the preference does.
        if (v == glView) {
            onPreferenceClick(prefFullscreenPreview);
        }
        else if(v == btnApplyWallpaper) {
            DisplayUtils.showLiveWallpaperHint(this);
        }
        else {
            super.onClick(v);
        }
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        if (pref == prefUpgrade) {
            IntentUtils.openMarketDetails(this, config.getSourcePath());
        } else if (pref == prefHowToUse) {
            showDialog();
        } else if (pref == prefFullscreenPreview) {
            // hide_bar hides WallpaperTestActivity's test bar; the current renderer config, if
            // any, travels under the extra key config.
            Intent intent = IntentUtils.createIntentFor(WallpaperTestActivity.class);
            intent.putExtra("hide_bar", true);
            RendererConfigBase currentConfig = this.renderer.getConfig();
            if (currentConfig != null) {
                currentConfig.saveToIntent(intent, "config");
            }
            startActivity(intent);
        } else {
            return super.onPreferenceClick(pref);
        }

        return true;
    }

    @Override
    protected final void restorePreferenceValues() {
        SharedPreferences preferences =
                getPreferenceManager().getSharedPreferences();
        for (Preference preference :
                PreferenceManagerHelper.flattenPreferences(this)) {
            String key = preference.getKey();
            if (preference.isPersistent()
                    && !StringUtils.isEmpty(key)
                    && preferences.contains(key)
                    && !(preference instanceof LocationPreference)) {
                if (preference instanceof CheckBoxPreference) {
                    CheckBoxPreference checkBox =
                            (CheckBoxPreference) preference;
                    checkBox.setChecked(preferences.getBoolean(key, false));
                } else if (preference instanceof ListPreference) {
                    ListPreference list = (ListPreference) preference;
                    list.setValue(preferences.getString(key, null));
                } else if (preference instanceof ValueRestorer) {
                    ((ValueRestorer) preference).restoreValue(preferences);
                } else {
                    throw new RuntimeException(
                            "Unsupported preference reload " +
                                    preference.getClass().getName());
                }
            }
        }
    }

    protected final void showImagePicker(int keyResId, int messageResId,
                                         ImagePreference prefImage) {
        ProgressHelper.show(
                R.string.loading_message,
                new ApplyPreferenceTask(this, keyResId, messageResId,
                        prefImage));
    }

    private void showDialog() {
        // The info dialog is built once and reused on later calls.
        if (dialogInstance == null) {
            dialogInstance = dialog.createInfoDialog();
        }

        dialogInstance.show();
    }

    /**
     * true shows the loading view and false hides it at once; either way a reload is marked for
     * onPause. For example, true followed by false leaves rendererDirty true, so onPause sends the
     * broadcast with dirty true. The renderer update is posted to the main handler rather than run
     * inline.
     */
    public final void setUserInteracting(boolean enter) {
        if (enter) {
            loadingView.showView();
        } else {
            loadingView.hideViewImmediately();
        }

        rendererDirty = rendererDirty || enter;
        pendingReload = true;

        handler.post(new RendererUpdateRunnable(this, enter));
    }

    protected final void updateHintPanel() {
        // The panel is created on first use with this activity as its tap listener, then shown
        // only while a gate reports pending settings.
        final boolean pending = hasPendingSettings();

        if (hintPanel == null) {
            hintPanel = new HintOverlay(this);
            hintPanel.setListener(this);
        }

        hintPanel.setShown(pending);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("dialog_dismissed", dialog.stopped);
        outState.putBoolean("theme_persist", true);
    }

    @Override
    public final void setDialogShowing(boolean isShowing) {
        if (isShowing) {
            setScrollRendering(false);
        } else {
            setIdleRendering(false);
        }
    }

    // region Scroll Listener

    @Override
    public void onScrollStateChanged(AbsListView listview, int state) {
        // Touch scrolling and flings pause rendering with force; the idle state resumes it with
        // force.
        switch (state) {
            case SCROLL_STATE_TOUCH_SCROLL:
            case SCROLL_STATE_FLING:
                setScrollRendering(true);
                break;
            default:
                setIdleRendering(true);
                break;
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int j, int k) {

    }

    /**
     * Outside Always mode, a drawn frame switches to on-demand rendering. requestRedraw() then
     * asks for each further frame.
     */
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
                // A NullPointerException from requestRender while the view is torn down is
                // swallowed.
                glView.requestRender();
            } catch (NullPointerException ignored) {

            }
        }
    }

    @Override
    public final void setScrollMode(final ScrollMode mode) {
        applyMode = mode;
        if (applyMode == ScrollMode.Always && glView != null) {
            glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        }
    }

    // endregion

    @Override
    public final void onAction(int actionId) {
        // Ids are the drawable ids registered in createPreferenceActions; an unknown id does
        // nothing.
        if (actionId == R.drawable.action_more_apps) {
            // Marks the prompt as shown, so returning from the more-apps screen does not prompt
            // again on resume.
            moreAppsShown = true;
            MoreAppsActivity.showMoreApps(this, false);
        } else if (actionId == R.drawable.action_how_to_use) {
            showDialog();
        } else if (actionId == R.drawable.action_rate_app) {
            IntentUtils.openMarketDetails(this, getPackageName());
            return;
        } else if (actionId == R.drawable.action_feedback) {
            Logger.sendReport(this, "feedback");
            return;
        } else if (actionId == R.drawable.action_facebook) {
            String url = "http://www.facebook.com/ExampleStudio";
            Uri uri = Uri.parse(url);
            startActivity(new Intent("android.intent.action.VIEW", uri));
            return;
        } else if (actionId == R.drawable.action_twitter) {
            String url = "http://twitter.com/ExampleStudio";
            Uri uri = Uri.parse(url);
            startActivity(new Intent("android.intent.action.VIEW", uri));
            return;
        }
    }

    @Override
    public final int getSurfaceWidth(float aspectRatio) {
        return DisplayUtils.getSurfaceWidth(2.0F, aspectRatio, getSurfaceHeight());
    }

    @Override
    public final int getSurfaceHeight() {
        // Before layout, or with no preview, the view height is 0 and the DisplayUtils value wins.
        // For example, a view 1200 high against a DisplayUtils value of 960 gives 1200.
        final int height = glView != null ? glView.getHeight() : 0;
        return Math.max(DisplayUtils.getSurfaceHeight(2.0F), height);
    }

    @Override
    public final void post(final Runnable runnable) {
        if (glView != null) {
            glView.queueEvent(runnable);
        }
    }

    /**
     * Called from onStart only when a preview view exists and no renderer has been created yet.
     */
    protected abstract WallpaperRenderer createRenderer();
}
