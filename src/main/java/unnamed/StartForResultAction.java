package unnamed;

import android.content.Intent;

import com.oblatia.wallpapers.fx.color.ui.WeatherInfoActivity;

/**
 * A start for result of the info screen, run after any interstitial.
 */
public final class StartForResultAction implements Runnable {
	final WeatherInfoActivity activity;
	final Intent intent;
	final int requestCode;

	public StartForResultAction(WeatherInfoActivity activity, Intent intent, int requestCode) {
		this.activity = activity;
		this.intent = intent;
		this.requestCode = requestCode;
	}

	@Override
	public void run() {
		// Holds only what the start needs, so it can run later. The result comes back under
		// requestCode.
		WeatherInfoActivity.startActivityForResultDirect(activity, intent, requestCode);
	}
}
