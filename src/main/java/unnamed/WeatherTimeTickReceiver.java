/*
 * On each broadcast it receives, passes the activity it was built with to
 * WeatherInfoActivity.refreshDateTime; the receiver keeps that activity for as long as the
 * receiver lives.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oblatia.wallpapers.fx.color.ui.WeatherInfoActivity;

/**
 * Updates the info screen's local date and time every minute.
 */
public final class WeatherTimeTickReceiver extends BroadcastReceiver {
	final WeatherInfoActivity activity;

	public WeatherTimeTickReceiver(WeatherInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		WeatherInfoActivity.refreshDateTime(activity);
	}
}
