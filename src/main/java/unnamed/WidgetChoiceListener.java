/*
 * Handles a tap in the widget choice dialog: which is the tapped row, whose WidgetConfig gives the
 * appWidgetId passed to WeatherInfoActivity.openWidgetSettings after the dialog is dismissed.
 */
package unnamed;

import android.content.DialogInterface;

import com.oblatia.wallpapers.fx.color.ui.WeatherInfoActivity;

/**
 * Opens the settings of the widget picked in the list.
 */
public final class WidgetChoiceListener implements DialogInterface.OnClickListener {
	final WeatherInfoActivity activity;
	final WidgetListAdapter adapter;

	public WidgetChoiceListener(WeatherInfoActivity activity, WidgetListAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		WeatherInfoActivity.openWidgetSettings(activity, adapter.getItem(which).appWidgetId);
	}
}
