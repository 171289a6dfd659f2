/*
 * Worker-side body of a progress dialog run. It records its own thread in the holder before the
 * task starts, so a cancel during execute can interrupt it. It then schedules showing the dialog,
 * runs the task and posts the dismissal.
 */
package tiny.lib.misc.app;

import android.app.ProgressDialog;

import tiny.lib.misc.AppHelper;
import unnamed.Logger;

final class ProgressRunner implements Runnable {

    final ProgressHandler holder;
    final ProgressDialog dialog;
    final long minDuration;
    final BackgroundTask task;

    ProgressRunner(ProgressHandler progressHandler, ProgressDialog progressDialog, long minDuration, BackgroundTask task) {
        this.holder = progressHandler;
        this.dialog = progressDialog;
        this.minDuration = minDuration;
        this.task = task;
    }

    @Override
    public final void run() {
        // setup thread for canceling
        holder.setThread(Thread.currentThread());

        Runnable openDialog = new DialogShower(this);

        // start dialog open timer (if requested)
        if (minDuration > 0) {
            // The show is delayed by minDuration milliseconds; DismissRunner later passes the same
            // runnable to AppHelper.removeCallbacks.
            AppHelper.postDelayed(openDialog, minDuration);
        }

        Runnable runnable = new DelayedRunner(this, openDialog);
        AppHelper.post(runnable);

        // work
        try {
            // Exceptions are logged, not rethrown, so the dismissal below is still posted.
            task.execute();
        } catch (Exception e) {
            Logger.error("Utils.wrapWithProgress()", e);
        }

        // dismiss dialog
        runnable = new DismissRunner(this, openDialog);
        // Posted even after a failed task, so attach is reached in both cases.
        AppHelper.post(runnable);
    }

}
