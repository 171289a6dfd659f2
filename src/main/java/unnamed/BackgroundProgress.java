package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import tiny.lib.misc.app.ActivityTracker;

/**
 * Runs a task in the background behind a progress dialog on the activity in front. The dialog
 * shows only if the task still runs after the given delay; it is closed when the task ends.
 */
public final class BackgroundProgress {

	/**
	 * What the task may change on its dialog, from any thread.
	 */
	public interface Dialog {
		/** A button (DialogInterface.BUTTON_*) that closes the dialog and calls onButton. */
		void setButton(int which, CharSequence text);

		void setIndeterminate(boolean indeterminate);

		/** Progress 0..100. */
		void setProgress(int percent);
	}

	public abstract static class Task {
		/** UI thread, before the work starts. */
		public void onPrepare(Dialog dialog) {
		}

		/** Background thread. */
		public abstract void doInBackground(Dialog dialog) throws InterruptedException;

		/** UI thread: a dialog button was pressed. */
		public void onButton(int which) {
		}

		/** UI thread: the dialog was cancelled (back key). */
		public void onCancel(Dialog dialog) {
		}

		/** UI thread, after doInBackground returned. */
		public void onComplete(Dialog dialog) {
		}
	}

	private BackgroundProgress() {
	}

	/**
	 * Runs the task. indeterminate: the bar starts without progress; cancelable: the back key
	 * cancels the dialog (the task hears of it in onCancel).
	 */
	public static void show(final int msgRes, final boolean indeterminate, final Task task, final long showDelayMs,
			final boolean cancelable) {
		// The dialog and onPrepare need the UI thread, so calls from other threads are posted
		// there.
		if (!App.isUiThread()) {
			App.post(new Runnable() {
				@Override
				public void run() {
					show(msgRes, indeterminate, task, showDelayMs, cancelable);
				}
			});
			return;
		}
		new Run(msgRes, indeterminate, task, showDelayMs, cancelable).start();
	}

	private static final class Run implements Dialog, Runnable {
		private final Task task;
		private final long delay;
		private final ProgressDialog dialog;
		private volatile boolean finished;
		private Thread thread;

		Run(int msgRes, boolean indeterminate, Task task, long delay, boolean cancelable) {
			this.task = task;
			this.delay = delay;
			Activity activity = ActivityTracker.getCurrent();
			// With no activity in front, or one that is finishing, there is no dialog. The task
			// still runs and the dialog setters do nothing.
			dialog = activity != null && !activity.isFinishing() ? new ProgressDialog(activity) : null;
			if (dialog != null) {
				dialog.setMessage(msgRes != 0 ? App.getString(msgRes) : null);
				dialog.setProgressStyle(indeterminate ? ProgressDialog.STYLE_SPINNER : ProgressDialog.STYLE_HORIZONTAL);
				dialog.setIndeterminate(indeterminate);
				// A max of 100 lets setProgress take a percentage directly.
				dialog.setMax(100);
				dialog.setCancelable(cancelable);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						// Cancelling only closes the dialog and tells the task; doInBackground
						// keeps running.
						Run.this.task.onCancel(Run.this);
					}
				});
			}
		}

		void start() {
			task.onPrepare(this);
			// The show is delayed. If finish runs first, it removes this callback and sets
			// finished, so the dialog never appears, e.g. a 200 ms task with a 500 ms delay.
			App.postDelayed(this, delay);
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						task.doInBackground(Run.this);
					} catch (InterruptedException e) {
						// ends like a finished task
					} catch (Exception e) {
						// Any other exception is logged, and onComplete still follows.
						Logger.error("BackgroundProgress task failed", e);
					}
					// finish runs on the UI thread, where the dialog may be touched.
					App.post(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					});
				}
			}, "BackgroundProgress");
			thread.start();
		}

		/**
		 * Delayed show.
		 */
		@Override
		public void run() {
			// The check skips the show if the task ended just before this ran.
			if (!finished && dialog != null) {
				try {
					// show can throw once the activity's window is gone; that is only logged.
					dialog.show();
				} catch (Exception e) {
					Logger.error("Can't show progress", e);
				}
			}
		}

		void finish() {
			// Set before anything else so a late show finds the task done.
			finished = true;
			App.removeCallbacks(this);
			if (dialog != null && dialog.isShowing()) {
				try {
					dialog.dismiss();
				} catch (Exception ignored) {
				}
			}
			task.onComplete(this);
		}

		@Override
		public void setButton(final int which, final CharSequence text) {
			if (dialog == null) {
				return;
			}
			App.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog.setButton(which, text, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int w) {
							task.onButton(w);
						}
					});
				}
			});
		}

		@Override
		public void setIndeterminate(final boolean indeterminate) {
			if (dialog == null) {
				return;
			}
			App.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog.setIndeterminate(indeterminate);
				}
			});
		}

		@Override
		public void setProgress(final int percent) {
			if (dialog == null) {
				return;
			}
			App.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Clamped to 0..100, e.g. 150 shows as 100 and -5 as 0.
					dialog.setProgress(Math.max(0, Math.min(100, percent)));
				}
			});
		}
	}
}
