/*
 * Static entry points that build a ProgressDialog for a BackgroundTask and start it through
 * TaskExecutor. showDialog links the dialog to a ProgressHandler, installs a CancelListener that
 * interrupts the task's thread, and submits a ProgressRunner that shows the dialog, runs the task
 * and dismisses the dialog. setActivity must be called first, because the dialog is built on that
 * activity.
 */
package tiny.lib.misc.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import java.util.HashMap;

import tiny.lib.misc.AppHelper;
import tiny.lib.misc.utils.TaskExecutor;

/**
 * Shows a progress dialog while a {@link BackgroundTask} runs; cancelling the dialog
 * calls {@link Thread#interrupt()} on the task's thread.
 */
public final class ProgressHelper {

    private static HashMap dialogs = new HashMap();
    /**
     * Held statically, so it refers to the last activity passed to setActivity.
     */
    protected static Activity activity;
    protected static Context appContext;

    static {
        appContext = AppHelper.getContext();
    }

    public static void show(int messageResId, BackgroundTask task) {
        showWithMinDuration(messageResId, task, 0L);
    }

    public static void showWithMinDuration(int messageResId, BackgroundTask task, long minShowDuration) {
        // Resource id 0 resolves to null, so these dialogs have no title.
        showDialog(resolveString(0), resolveString(messageResId), true, task, minShowDuration);
    }

    public static void showDialog(CharSequence title,
                                  CharSequence caption,
                                  boolean isCancellable,
                                  BackgroundTask task,
                                  long minShowDuration) {
        final String titleString = title == null ? null : title.toString();
        final String captionString = caption != null ? caption.toString() : null;

        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle(titleString);
        dialog.setMessage(captionString);
        // The dialog starts non-cancelable and indeterminate; message code 7 sent to the
        // ProgressHandler can enable cancelling later.
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);

        final ProgressHandler holder = new ProgressHandler(dialog);

        dialog.setOnCancelListener(new CancelListener(task, holder));

        // The runner records the thread it runs on, and that thread is what CancelListener
        // interrupts.
        TaskExecutor.submit(new ProgressRunner(holder, dialog, minShowDuration, task));
    }

    private static String resolveString(int messageResId) {
        // Strings come from the application context read when the class loads, not from the
        // activity.
        return messageResId != 0 ? appContext.getString(messageResId) : null;
    }

    public static void setActivity(Activity activity) {
        ProgressHelper.activity = activity;
    }

}
