/*
 * Owns the handler that applies progress updates to a ProgressDialog, and records the worker
 * thread of a background task. ProgressRunner stores its thread with setThread, and CancelListener
 * reads it through getThread to interrupt the task. Messages are decoded by their what code in
 * handleMessage.
 */
package tiny.lib.misc.app;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import tiny.lib.misc.utils.TaskExecutor;

final class ProgressHandler implements Handler.Callback, ThreadProvider {

    /**
     * Volatile because it is written on the worker thread and read on the thread that delivers
     * dialog cancel events.
     */
    private volatile Thread thread;
    private ProgressDialog dialog;
    Handler handler;

    public ProgressHandler(ProgressDialog dialog) {
        this.dialog = dialog;
        // TaskExecutor.newHandler is given this callback, so messages sent to handler reach
        // handleMessage.
        handler = TaskExecutor.newHandler(this);
    }

    /** {@inheritDoc} */
    @Override
    public final Thread getThread() {
        return thread;
    }

    final void setThread(Thread thread) {
        this.thread = thread;
    }

    // applies progress messages sent to the handler to the dialog
    @Override
    public final boolean handleMessage(Message message) {
        // Codes: 1 is setMax(arg1), 2 is setProgress(arg1), 3 sets indeterminate when arg1 is
        // non-zero, 4 sets the message from obj as a String, 5 is show, 6 is dismiss, and 7 sets
        // cancelable when arg1 is non-zero; other codes are ignored. Dialog errors are swallowed
        // for each message.
        switch (message.what) {
            case 1:
                try {
                    dialog.setMax(message.arg1);
                } catch (Exception e) {
                }
                break;
            case 2:
                try {
                    dialog.setProgress(message.arg1);
                } catch (Exception e) {
                }
                break;
            case 3:
                try {
                    if (message.arg1 != 0) {
                        dialog.setIndeterminate(true);
                    } else {
                        dialog.setIndeterminate(false);
                    }
                } catch (Exception e) {
                }
                break;
            case 4:
                try {
                    dialog.setMessage((String) message.obj);
                } catch (Exception e) {
                }
                break;
            case 5:
                try {
                    dialog.show();
                } catch (Exception e) {
                }
                break;
            case 6:
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
                break;
            case 7:
                try {
                    dialog.setCancelable(message.arg1 != 0);
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
        // Returning true marks every message as handled, so the Handler does no further handling
        // of it.
        return true;
    }
}
