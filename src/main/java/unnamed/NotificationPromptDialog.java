/*
 * Wraps an AlertDialog with keep/remove buttons that both report to this object. A click stores
 * whether the weather notification should be kept and then refreshes the widgets.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.oblatia.wallpapers.fx.color.app.FxColorAppHost;
import com.oblatia.wallpapers.fx.color.free.R;
import com.oblatia.wallpapers.fx.color.ui.WeatherInfoActivity;

/**
 * Asks once whether the weather notification should stay, and stores the answer.
 */
public final class NotificationPromptDialog implements DialogInterface.OnClickListener {
	private final AlertDialog dialog;

	public NotificationPromptDialog(Activity context, WeatherInfoActivity activity) {
		dialog = new AlertDialog.Builder(context)
				.setTitle(R.string.weather_notification_prompt_title)
				.setMessage(R.string.weather_notification_prompt_message)
				.setPositiveButton(R.string.weather_notification_keep, this)
				.setNegativeButton(R.string.weather_notification_remove, this)
				.create();
	}

	public void show() {
		dialog.show();
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		// The positive ("keep") button stores true and the negative one stores false. Widgets are
		// refreshed after every answer so they pick up the new setting.
		FxColorAppHost.getInstance().putBoolean(R.string.cfg_weather_notification,
				which == DialogInterface.BUTTON_POSITIVE);
		WidgetRefresher.refresh();
	}
}
