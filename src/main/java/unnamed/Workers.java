package unnamed;

import android.os.HandlerThread;
import android.os.Process;

import tiny.lib.misc.utils.TaskExecutor;

/**
 * Background workers: obtain() starts a low-priority thread with a Worker on it, release() ends
 * it; execute() runs a task on the shared pool.
 */
public final class Workers {

	private Workers() {
	}

	public static Worker obtain() {
		HandlerThread thread = new HandlerThread("worker", Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		return new Worker(thread.getLooper());
	}

	/**
	 * Null is ignored.
	 */
	public static void release(Worker worker) {
		if (worker != null) {
			worker.release();
			// Quitting the looper ends the HandlerThread and drops any messages still queued on
			// it.
			worker.getLooper().quit();
		}
	}

	public static void execute(Runnable task) {
		TaskExecutor.submit(task);
	}

}
