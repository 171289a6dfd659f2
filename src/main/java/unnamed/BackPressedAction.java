package unnamed;

import com.oblatia.wallpapers.fx.color.ui.WeatherInfoActivity;

/**
 * The info screen's own back handling, run after any interstitial.
 */
public final class BackPressedAction implements Runnable {
	final WeatherInfoActivity activity;

	public BackPressedAction(WeatherInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Calls the activity's static back handler with the activity kept here.
		WeatherInfoActivity.handleBackPressed(activity);
	}
}
