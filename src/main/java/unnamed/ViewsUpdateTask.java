package unnamed;

import com.oblatia.wallpapers.fx.color.ui.WeatherInfoActivity;

/**
 * After a location change: redraws the info screen and fetches weather for the new place.
 */
public final class ViewsUpdateTask implements Runnable {
	final WeatherInfoActivity activity;

	public ViewsUpdateTask(WeatherInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The views are redrawn first, then weather is requested for the new location.
		WeatherInfoActivity.refreshViews(activity);
		WeatherStore.refreshLocation();
	}
}
