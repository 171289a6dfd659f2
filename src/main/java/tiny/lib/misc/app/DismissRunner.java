/*
 * Posted after the task finishes. It drops a pending delayed show, dismisses the dialog while
 * ignoring errors, then hands the ThreadProvider to BackgroundTask.attach.
 */
package tiny.lib.misc.app;

import tiny.lib.misc.AppHelper;

final class DismissRunner implements Runnable {

    final ProgressRunner owner;
    final Runnable onFinish;

    DismissRunner(ProgressRunner owner, Runnable onFinish) {
        this.owner = owner;
        this.onFinish = onFinish;
    }

    @Override
    public final void run() {
        // Only a positive minDuration posted onFinish with a delay, so only then is there a
        // callback to remove.
        if (owner.minDuration > 0) {
            AppHelper.removeCallbacks(onFinish);
        }

        try {
            owner.dialog.dismiss();
        } catch (Exception e) {
        }
        owner.task.attach(owner.holder);
    }

}
