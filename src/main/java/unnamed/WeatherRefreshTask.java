package unnamed;

import com.oblatia.wallpapers.fx.color.ui.WeatherInfoActivity;

/**
 * Refresh of the info screen: fetches the weather again.
 */
public final class WeatherRefreshTask implements Runnable {

	public WeatherRefreshTask(WeatherInfoActivity activity) {
	}

	@Override
	public void run() {
		// Forced, so weather that is still fresh is fetched again as well.
		WeatherStore.requestUpdate(true);
	}
}
