package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import com.oblatia.wallpapers.fx.color.free.R;

/**
 * The first-run welcome: the app's name and a short note on where to start. Callers record that it
 * was shown through their own dismiss listener.
 */
public class WelcomeDialogBuilder {

	private final Activity activity;

	public WelcomeDialogBuilder(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Each call builds a new dialog. OK has no listener, so it only closes the dialog; nothing is
	 * recorded here.
	 */
	public Dialog create() {
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.app_name)
				.setMessage(R.string.welcome_message)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
