package unnamed;

import com.oblatia.wallpapers.fx.color.ui.WeatherInfoActivity;

/**
 * Refresh of the info screen: fetches the weather again.
 */
public final class WeatherRefreshTask implements Runnable {
	final WeatherInfoActivity activity;

	public WeatherRefreshTask(WeatherInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		WeatherStore.requestUpdate(true);
	}
}
