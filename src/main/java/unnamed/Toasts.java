/*
 * Posts each toast through App to the UI thread, so worker threads can call show directly.
 */
package unnamed;

import android.widget.Toast;

/**
 * Short toasts from any thread.
 */
public final class Toasts {
	private Toasts() {
	}

	public static void show(final int textRes) {
		App.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(App.getContext(), textRes, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
