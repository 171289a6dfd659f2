/*
 * Turns one DayWeather into an ordered list of label/value string pairs and draws each pair as a
 * small two-line cell. setWeather rebuilds the whole list from whichever fields are present,
 * converts units by the host's metric setting, and then tells the attached view to redraw. getView
 * reads the pairs back by position.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblatia.wallpapers.fx.color.app.FxColorAppHost;
import com.oblatia.wallpapers.fx.color.free.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Label and value cells of the current conditions (humidity, wind, pressure, visibility, dew
 * point, sunrise, sunset) for a FixedGrid.
 */
public class ConditionSpecsAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Each entry is a two-element array: [0] is the localized label, [1] the formatted value. The
	 * order of additions is the order on screen.
	 */
	private final ArrayList<String[]> cells = new ArrayList<String[]>();

	public ConditionSpecsAdapter(Context context) {
		this.context = context;
	}

	public void setWeather(DayWeather w) {
		// Clearing first means a null weather leaves an empty grid, not the previous place's
		// values.
		cells.clear();
		if (w != null) {
			boolean metric = FxColorAppHost.getInstance().isMetric();
			if (w.humidity != null) {
				// Rounded to a whole percent: 63.4 gives "63%"; the doubled percent sign prints a
				// literal one.
				add(R.string.spec_humidity, String.format(Locale.getDefault(), "%d%%", Math.round(w.humidity)));
			}
			if (w.windSpeed != null) {
				String speed = TextFormatter.formatWindSpeed(w.windSpeed);
				// An Unknown direction is left off, so only a real compass name follows the speed.
				if (w.windDir != null && w.windDir != com.oblatia.weather.WindDirection.Unknown) {
					speed = speed + " " + w.windDir.name();
				}
				add(R.string.spec_wind, speed);
			}
			// Pressure is held in hPa; imperial multiplies by 0.02953, so 1013 hPa shows as "29.91
			// inHg".
			if (w.pressure != null) {
				add(R.string.spec_pressure, metric ? String.format(Locale.getDefault(), "%d hPa", Math.round(w.pressure))
						: String.format(Locale.getDefault(), "%.2f inHg", w.pressure * 0.0295300f));
			}
			// Visibility is held in km; imperial divides by 1.609344, so 16.09 km shows as "10
			// mi".
			if (w.visibility != null) {
				add(R.string.spec_visibility, metric ? String.format(Locale.getDefault(), "%.0f km", w.visibility)
						: String.format(Locale.getDefault(), "%.0f mi", w.visibility / 1.609344f));
			}
			if (w.dewPoint != null) {
				add(R.string.spec_dew_point, TextFormatter.formatTemperature(w.dewPoint));
			}
			DateFormat time = DateFormat.getTimeInstance(DateFormat.SHORT);
			// Uses the place's own offset rather than the device zone, so sunrise and sunset read
			// as local time at the place.
			time.setTimeZone(w.getTimeZone());
			// A time of 0 or less means none was given, and that row is skipped.
			if (w.sunrise > 0) {
				add(R.string.spec_sunrise, time.format(new Date(w.sunrise)));
			}
			if (w.sunset > 0) {
				add(R.string.spec_sunset, time.format(new Date(w.sunset)));
			}
		}
		// Called on every path, including a null weather, so the view always drops stale cells.
		notifyDataSetChanged();
	}

	private void add(int labelRes, String value) {
		cells.add(new String[] { context.getString(labelRes), value });
	}

	@Override
	public int getCount() {
		return cells.size();
	}

	@Override
	public Object getItem(int position) {
		return cells.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call builds a new cell; label and value are stacked and centred.
		LinearLayout cell = new LinearLayout(context);
		cell.setOrientation(LinearLayout.VERTICAL);
		cell.setGravity(Gravity.CENTER_HORIZONTAL);
		TextView label = new TextView(context);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		label.setTextColor(context.getResources().getColor(R.color.weather_secondary_text));
		label.setText(cells.get(position)[0]);
		TextView value = new TextView(context);
		value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		value.setTextColor(context.getResources().getColor(R.color.weather_primary_text));
		value.setText(cells.get(position)[1]);
		cell.addView(label);
		cell.addView(value);
		return cell;
	}
}
