/*
 * Cancel listener for the progress dialog. It interrupts the worker thread recorded in the
 * ProgressHandler, so the BackgroundTask can react to the interrupt; nothing happens while no
 * thread is recorded.
 */
package tiny.lib.misc.app;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {

    final BackgroundTask task;
    final ProgressHandler holder;

    CancelListener(BackgroundTask task, ProgressHandler holder) {
        this.task = task;
        this.holder = holder;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        Thread t = holder.getThread();
        if (t != null) {
            t.interrupt();
        }
    }

}
