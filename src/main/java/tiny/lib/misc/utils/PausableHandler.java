/*
 * Handler that, while paused, holds incoming messages instead of dispatching them and re-sends
 * them at the front of the queue on resume. A private ResumeRunnable, posted with a delay by
 * resumeAfter, unpauses later and is let through even while paused. After release, nothing is
 * dispatched.
 */
package tiny.lib.misc.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PausableHandler extends Handler {
    // queued messages
    private Queue queue = new ConcurrentLinkedQueue();
    // auto resume task
    private Runnable resumeTask = new ResumeRunnable(this);
    // handler state
    public volatile boolean paused;
    private boolean released;

    public PausableHandler() {
    }

    public PausableHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void dispatchMessage(Message msg) {
        if (released) {
            return;
        } else if (msg.getCallback() == resumeTask || !paused) {
            super.dispatchMessage(msg);
        } else {
            // Copies the message, since the Looper recycles the original once dispatch returns.
            queue.add(Message.obtain(msg));
        }
    }

    public final void pause() {
        // Cancels any pending timed resume, so an earlier resumeAfter cannot undo this pause.
        removeCallbacks(resumeTask);
        paused = true;
    }

    public final void resume() {
        removeCallbacks(resumeTask);
        paused = false;

        // Held messages go to the front last first, so they replay ahead of newly posted ones and
        // in the order they came in.
        ArrayList held = new ArrayList();
        while (!queue.isEmpty()) {
            held.add(queue.poll());
        }
        for (int i = held.size() - 1; i >= 0; i--) {
            sendMessageAtFrontOfQueue((Message) held.get(i));
        }
    }

    /**
     * Values below 1 resume at once. Otherwise the resume task runs on this handler after the
     * delay and passes the paused check.
     */
    public final void resumeAfter(long millis) {
        if (millis < 1) {
            resume();
        } else {
            postDelayed(resumeTask, millis);
        }
    }

    public final void removePendingMessages() {
        // Drops messages with what == 1 both from the Looper's queue and from the held queue.
        removeMessages(1);
        Iterator iter = queue.iterator();
        while (iter.hasNext()) {
            Message m = (Message) iter.next();
            if (m.what == 1) {
                iter.remove();
            }
        }
    }

    /**
     * Discards held messages; messages already queued or sent later still reach dispatchMessage
     * but are dropped there.
     */
    public final void release() {
        released = true;
        paused = false;
        queue.clear();
    }
}
