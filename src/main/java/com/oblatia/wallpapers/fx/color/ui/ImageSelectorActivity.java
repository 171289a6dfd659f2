/*
 * Lets the user pick an image in a fragment hosted in the details container, and can pass the
 * picked image to a crop screen before returning it. onCreate reads the extras and adds the
 * fragment. The crop screen is started with request code 1, and onActivityResult sends its result
 * to handleResult. handleResult stores the result under "key" and broadcasts a texture reload, or,
 * with no key, sets it as the caller's result; both paths finish. The public static methods take
 * the activity as an argument and run its private steps for code outside the class.
 */
package com.oblatia.wallpapers.fx.color.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.oblatia.wallpapers.base.App;
import com.oblatia.wallpapers.fx.color.free.R;
import com.oblatia.wallpapers.fx.color.ui.fragments.ImageSelectorFragment;
import com.pelmetix.lib.preference.TargetClassProvider;

import java.io.File;

import unnamed.ActivityIntents;
import unnamed.BackPressHandler;
import unnamed.BaseActivity;
import unnamed.HelperHolder;
import unnamed.IntentRunnable;
import unnamed.LayoutBinding;
import unnamed.LoadImageRunnable;
import unnamed.Preferences;
import unnamed.RecentStore;
import unnamed.RefreshMenuHelper;
import unnamed.ReloadRunnable;
import unnamed.ScreenConfig;
import unnamed.ScreenSize;
import unnamed.TaskRunner;
import unnamed.TempFiles;
import unnamed.Toasts;
import unnamed.UiHandler;
import unnamed.UriPaths;
import unnamed.ViewBinding;

/**
 * Hosts one fragment in the details container, which defaults to ImageSelectorFragment. It returns a
 * picked image either to its caller or to a preference named by the "key" extra.
 */
@LayoutBinding(a = "R.layout.image_selector_activity")
public class ImageSelectorActivity extends BaseActivity implements HelperHolder
{
    // Indexed by [landscape ? 1 : 0][screen size ordinal]
    private static int[][] columnCounts = {
            {
                    2, 3, 3
            }, {
                    4, 5, 6
            }
    };
    private RefreshMenuHelper helper;
    @ViewBinding(a = "R.id.details")
    private View details;
    /**
     * Runs once in onResume and again 250 ms later from the details view's queue.
     */
    private Runnable reloadRunnable = new ReloadRunnable(this);
    /**
     * Taken from the "maxWidth" extra; passed to the crop screen only when greater than zero.
     */
    private int maxWidth;
    /**
     * A file name inside the app's private files directory; it is resolved to an absolute path
     * before being passed to the crop screen.
     */
    private String filename;
    /**
     * Preference key for the result. When it is null, the result goes back to the caller through
     * setResult instead.
     */
    private String key;

    /**
     * Shows the image-loading error toast, then closes the activity without setting a result.
     */
    public static void failAndFinish(ImageSelectorActivity activity)
    {
        activity.showLoadError();
    }

    /**
     * Acts only on "select_bg" intents and only when the details fragment is an
     * ImageSelectorFragment. A missing "dst" extra passes a null URI, so the fragment's image is
     * cleared rather than left unchanged.
     */
    public static void handleSelectBgIntent(ImageSelectorActivity activity,
            Intent intent)
    {
        if (intent != null && "select_bg".equals(intent.getAction()))
        {
            Fragment frag = activity.getFragments().findFragmentById(R.id.details);
            String dstPath;
            Uri dst;
            if (frag instanceof ImageSelectorFragment)
            {
                dstPath = intent.getStringExtra("dst");
                dst = dstPath != null ? Uri.fromFile(new File(dstPath)) : null;
                ((ImageSelectorFragment) frag).setImageUri(dst);
            }

        }
    }

    public static void logActivityEvent(ImageSelectorActivity activity, String event)
    {
        activity.logEvent(event);
    }

    public static void handleResultIntent(ImageSelectorActivity activity, Intent data)
    {
        activity.handleResult(data);
    }

    /**
     * A missing intent or data URI ends in the error toast and finish. Request code 1 is the one
     * onActivityResult sends to handleResult. For example, with maxWidth 0 and a null filename,
     * only the URI and "cropSelector" reach the crop screen.
     */
    public static void startCropSelector(ImageSelectorActivity activity, Intent data)
    {
        boolean valid = data != null && data.getData() != null;
        if (valid)
        {
            Class<?> cls = UiHandler.getInstance(TargetClassProvider.class).getTargetClass();
            Intent intent = new Intent(activity, cls);
            intent.setData(data.getData());
            intent.putExtra("cropSelector", true);
            if (activity.maxWidth > 0)
            {
                intent.putExtra("maxWidth", activity.maxWidth);
            }
            if (activity.filename != null)
            {
                File file = activity.getFileStreamPath(activity.filename);
                intent.putExtra("filename", file.getAbsolutePath());
            }
            activity.startActivityForResult(intent, 1);

        }
        else
        {
            activity.showLoadError();
        }
    }

    /**
     * Produces the extras that onCreate reads. With null args, "frag_args" is left out and the
     * fragment is instantiated with null arguments.
     */
    public static Intent createFragmentIntent(Class<?> fragmentClass, Bundle args)
    {
        Intent intent = ActivityIntents.create(ImageSelectorActivity.class);
        intent.putExtra("frag_class", fragmentClass.getName());
        if (args != null)
        {
            intent.putExtra("frag_args", args);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        helper = new RefreshMenuHelper(this);
        maxWidth = getIntArg("maxWidth");
        filename = getStringArg("filename");
        key = getStringArg("key");
        // On re-creation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy in the details container.
        if (savedInstanceState == null)
        {
            String fragmentClass = getStringArg("frag_class");
            Bundle fragmentArgs = getBundleArg("frag_args");
            // With no "frag_class" extra, an ImageSelectorFragment is built from the whole intent. "dst"
            // is copied in only for "select_bg".
            if (fragmentClass == null)
            {
                fragmentClass = ImageSelectorFragment.class.getName();
                fragmentArgs = ImageSelectorFragment.createArgs(getIntent());
                if ("select_bg".equals(getIntentAction()))
                {
                    fragmentArgs.putString("dst", getStringArg("dst"));
                }
            }

            // Fragment.instantiate creates the class by reflection, so any fragment named in
            // "frag_class" needs a public no-argument constructor.
            Fragment fragment = Fragment.instantiate(this, fragmentClass, fragmentArgs);
            getFragments().beginTransaction().add(R.id.details,
                                 fragment).commit();
        }

    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // The new intent is handled after a 200 ms delay on the details view's queue rather than
        // at once.
        details.postDelayed(new IntentRunnable(this, intent), 200L);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        App.getInstance().trackActivity(this);
        reloadRunnable.run();
        details.postDelayed(reloadRunnable, 250L);
    }

    private void logEvent(String key)
    {
        App.getInstance().trackEvent(this, key);
    }

    private void showLoadError()
    {
        Toasts.show(R.string.error_loading_image);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case 1:
                // A cancelled crop or a null result is ignored, and the activity stays open.
                if (resultCode == RESULT_OK && data != null)
                {
                    handleResult(data);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed()
    {
        Fragment fragment = getFragments().findFragmentById(R.id.details);
        // A fragment that implements BackPressHandler and returns true consumes the press. The event is
        // logged only when the activity itself goes back.
        if (!(fragment instanceof BackPressHandler) || !((BackPressHandler) fragment).handleBackPressed())
        {
            logEvent("back");
            super.onBackPressed();

        }
    }

    /**
     * Accepts two result shapes. With an action, the action is the result and the data string is a
     * source path. That path is deleted if it is the temp file, and otherwise saved as the image
     * store's source. With no action, the data string is the result. Any missing data URI shows
     * the error and finishes.
     */
    private void handleResult(Intent data)
    {
        boolean valid = data != null && data.getData() != null;
        if (valid)
        {
            String result;
            if (data.getAction() != null)
            {
                result = data.getAction();
                String path = data.getDataString();
                File file = TempFiles.getTempFile();
                if (path != null)
                {
                    File resultFile = new File(UriPaths.toPath(path));
                    // File.equals compares path strings, so the same file reached through a
                    // different path counts as a new source and is stored.
                    if (file.equals(resultFile))
                    {
                        file.delete();
                    }
                    else
                    {
                        RecentStore store = Preferences.getInstance().getImageStore();
                        store.setSource(path);
                        store.apply();
                    }
                }
            }
            else
            {
                result = data.getDataString();
            }
            if (key != null)
            {
                // For example, with key "bg", the result is stored under "bg", and a broadcast
                // carrying reload_textures=true follows so listeners reload.
                Preferences.getInstance().putString(key, result);
                Intent local = new Intent(App.getInstance().getBroadcastAction());
                local.putExtra("reload_textures", true);
                sendBroadcast(local);
            }
            else
            {
                // The result string is put in the returned intent's action, so callers must read
                // it with getAction.
                setResult(RESULT_OK, new Intent(result));
            }
            finish();
        }
        else
        {
            showLoadError();
        }
    }

    /**
     * A null activity is ignored. This activity loads the URI through TaskRunner after 500 ms with
     * a loading message. Any other activity returns the URI as its result and finishes at once.
     */
    public static void openImageUri(Activity activity, Uri uri)
    {
        if (activity != null)
        {
            Intent intent = new Intent();
            intent.setData(uri);
            if (activity instanceof ImageSelectorActivity)
            {
                ImageSelectorActivity imageSelectorActivity = (ImageSelectorActivity) activity;
                Intent startIntent = new Intent(null, uri);
                TaskRunner.runDelayed(R.string.loading_image,
                                      true,
                                      new LoadImageRunnable(imageSelectorActivity, startIntent),
                                      500L,
                                      false);
            }
            else
            {
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }
    }

    /**
     * Wraps the file in a file URI and follows the same path as openImageUri.
     */
    public static void openFile(Activity activity, File file)
    {
        openImageUri(activity, Uri.fromFile(file));
    }

    /**
     * Rows are orientation and columns are ScreenSize ordinals, which must stay within 0 to 2.
     * Portrait at ordinal 1 gives 3 columns; landscape at ordinal 2 gives 6.
     */
    public static int getColumnCount()
    {
        boolean landscape = ScreenConfig.isLandscape();
        ScreenSize size = ScreenConfig.getSize();
        return columnCounts[(landscape ? 1 : 0)][size.ordinal()];
    }

    @Override
    public final RefreshMenuHelper getActivityHelper()
    {
        return helper;
    }

    @Override
    protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first)
    {
        super.onApplyThemeResource(theme, resid, first);
    }

}
