/*
 * Lists the entries of WeatherProviders for a spinner, showing each provider's name in the
 * platform's spinner layouts. Positions are used directly as item ids, and getPosition() maps an
 * id back to a position.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblatia.weather.WeatherProviders;

/**
 * The weather providers for a spinner; the item id is the provider's int id.
 */
public class ProviderAdapter extends BaseAdapter {
	private final Context context;

	public ProviderAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return WeatherProviders.count();
	}

	@Override
	public Object getItem(int position) {
		return WeatherProviders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the position itself.
		return position;
	}

	/**
	 * Position of the provider with the given id.
	 */
	public int getPosition(int id) {
		// The id is used as a position. An out-of-range id falls back to the first entry; for
		// example, id 7 with three providers gives 0.
		return id >= 0 && id < getCount() ? id : 0;
	}

	public String getName(int id) {
		return WeatherProviders.get(id).getName();
	}

	/**
	 * The closed and drop-down views differ only in layout. Both reuse a recycled view and set its
	 * text1 to the provider's name.
	 */
	private View bind(int layout, int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
		((TextView) v.findViewById(android.R.id.text1)).setText(WeatherProviders.get(position).getName());
		return v;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bind(android.R.layout.simple_spinner_item, position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bind(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
	}
}
