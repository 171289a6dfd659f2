/*
 * Posts or removes one ongoing notification under NOTIFICATION_ID, depending on the notification
 * setting and the current entry of WeatherStore. Calling refresh again rebuilds and replaces it
 * under the same id, or cancels it, so it can be called after any weather or setting change.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.oblatia.wallpapers.fx.color.app.FxColorAppHost;
import com.oblatia.wallpapers.fx.color.free.R;
import com.oblatia.wallpapers.fx.color.ui.WeatherInfoActivity;

import tiny.lib.misc.App;
import tiny.lib.misc.utils.IntentUtils;

/**
 * The status-bar weather notification: shown with the stored weather while cfg_weather_notification
 * is on, removed otherwise.
 */
public final class WidgetRefresher {
	public static final int NOTIFICATION_ID = 0x7e47;

	private WidgetRefresher() {
	}

	public static void refresh() {
		Context ctx = App.getContext();
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		boolean on = FxColorAppHost.getInstance().getBoolean(R.string.cfg_weather_notification,
				R.bool.def_weather_notification);
		DayWeather w = WeatherStore.getCurrent();
		// Cancelling also covers a store with no weather yet or one never updated (lastUpdate 0 or
		// less).
		if (!on || w == null || w.lastUpdate <= 0) {
			nm.cancel(NOTIFICATION_ID);
			return;
		}
		Intent intent = IntentUtils.createIntentFor(WeatherInfoActivity.class);
		intent.setData(WeatherInfoActivity.NOTIFICATION_URI);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls,
		// refreshing it in place.
		PendingIntent content = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		String title = TextFormatter.formatTemp(w.temp, true);
		if (w.conditionText != null && w.conditionText.length() > 0) {
			title = title + " " + w.conditionText;
		}
		String text = w.getLocationName();
		if (w.tempMin != null && w.tempMax != null) {
			String range = TextFormatter.formatTemperature(w.tempMin) + " / " + TextFormatter.formatTemperature(w.tempMax);
			// Without a location name the range stands alone; otherwise it follows the name after
			// two spaces.
			text = text == null ? range : text + "  " + range;
		}
		Notification n = new Notification.Builder(ctx)
				.setSmallIcon(R.drawable.ic_stat_weather)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(content)
				.setWhen(w.lastUpdate)
				.setOngoing(true)
				.build();
		nm.notify(NOTIFICATION_ID, n);
	}
}
