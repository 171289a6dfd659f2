package unnamed;

import android.content.DialogInterface;

import com.oblatia.wallpapers.base.LocationSource;
import com.oblatia.wallpapers.fx.color.free.R;
import com.oblatia.wallpapers.fx.color.ui.WeatherInfoActivity;

/**
 * After the welcome dialog: asks for a location while none is known, else fetches the weather.
 */
public final class WeatherDismissListener implements DialogInterface.OnDismissListener {
	final WeatherInfoActivity activity;

	public WeatherDismissListener(WeatherInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Nothing is started for an activity that is finishing.
		if (activity.isFinishing()) {
			return;
		}
		if (!LocationSource.getInstance().getCurrentLocation().hasValidRange()) {
			// Opens the location chooser the same way the location menu button does.
			activity.onClick(activity.findViewById(R.id.menu_location));
		} else {
			WeatherStore.requestUpdate(false);
		}
	}
}
