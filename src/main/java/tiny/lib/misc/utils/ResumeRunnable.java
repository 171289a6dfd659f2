/*
 * Runnable that PausableHandler.resumeAfter posts with a delay; it resumes that handler when it
 * runs.
 */
package tiny.lib.misc.utils;

final class ResumeRunnable implements Runnable {
    final PausableHandler handler;

    ResumeRunnable(PausableHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        this.handler.resume();
    }
}
