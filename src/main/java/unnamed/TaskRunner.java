package unnamed;

import tiny.lib.misc.App;
import tiny.lib.misc.app.BackgroundTask;
import tiny.lib.misc.app.ProgressHelper;

/**
 * Runs a task on the pool behind ProgressHelper's progress dialog.
 */
public final class TaskRunner {

	private TaskRunner() {
	}

	/**
	 * The dialog shows only when the task still runs after delayMs; ProgressHelper's dialogs are
	 * always indeterminate.
	 */
	public static void runDelayed(int msgRes, boolean indeterminate, BackgroundTask task, long delayMs, boolean cancelable) {
		// indeterminate is not passed on. A msgRes of 0 gives a dialog with a null message.
		ProgressHelper.showDialog(null, msgRes != 0 ? App.getString(msgRes) : null, cancelable, task, delayMs);
	}
}
