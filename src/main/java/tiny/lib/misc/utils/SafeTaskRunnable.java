/*
 * Runs an ExecutorTask and catches any Throwable, errors included. It logs and reports the
 * Throwable through Logger, so a failing task does not propagate out to the thread running it.
 */
package tiny.lib.misc.utils;

import unnamed.Logger;

final class SafeTaskRunnable implements Runnable {
    final ExecutorTask task;

    SafeTaskRunnable(ExecutorTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        try {
            task.run();
        } catch (Throwable t) {
            Logger.error("ExExecutor.submitCached()", t);
            Logger.reportError("ExExecutor.submitCached()", t);
        }
    }
}
