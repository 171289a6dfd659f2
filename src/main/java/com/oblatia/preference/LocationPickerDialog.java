/*
 * Builds a fresh dialog view on each showFor and wires the checkbox, search button, editor action
 * and result list back to this object. A search runs on TaskExecutor and its results come back to
 * the UI thread through App.post. Tapping a result first resolves its coordinates the same way,
 * then fills selection and closes the dialog. The finished flag lets the listener hear once per
 * shown dialog, whether the user pressed OK, pressed Cancel, backed out or picked a result.
 */
package com.oblatia.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.oblatia.wallpapers.base.LocationSource;
import com.oblatia.wallpapers.fx.color.free.R;
import com.oblatia.weather.LocationInfo;

import tiny.lib.misc.App;
import tiny.lib.misc.utils.StringUtils;
import tiny.lib.misc.utils.TaskExecutor;

import unnamed.GpsFix;
import unnamed.PreferenceListener;
import unnamed.WeatherStore;

/**
 * The location dialog outside the settings: automatic location, or a place searched with the
 * weather provider. The picked location is a GpsFix in the cfg_location format.
 */
public class LocationPickerDialog implements View.OnClickListener, AdapterView.OnItemClickListener,
		TextView.OnEditorActionListener, DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

	private final Context context;
	private GpsFix selection;
	private int titleRes;
	private PreferenceListener listener;
	private AlertDialog dialog;
	private boolean finished;

	private CheckBox checkBox;
	private TextView previewView;
	private View detailsContainer;
	private EditText searchField;
	private ListView resultList;
	private Button searchButton;
	private ProgressBar progressBar;
	private View emptyView;
	private LocationInfo[] results;

	public LocationPickerDialog(Context context, GpsFix initial) {
		this.context = context;
		// With no initial fix a default GpsFix is used; later steps change this object in place.
		this.selection = initial != null ? new GpsFix(initial) : new GpsFix();
	}

	public void setTitle(int titleRes) {
		this.titleRes = titleRes;
	}

	public void setListener(PreferenceListener listener) {
		this.listener = listener;
	}

	/**
	 * The picked location.
	 */
	public GpsFix getLocationRequest() {
		// Returns the object that refresh, the checkbox and picked keep changing, so it reflects
		// the latest state.
		return selection;
	}

	public void showFor(GpsFix request) {
		if (request != null) {
			// A null request keeps the selection from the constructor or the previous show.
			selection = new GpsFix(request);
		}
		View view = LayoutInflater.from(context).inflate(R.layout.location_dialog, null);
		checkBox = (CheckBox) view.findViewById(R.id.auto_location);
		previewView = (TextView) view.findViewById(R.id.location_preview);
		detailsContainer = view.findViewById(R.id.manual_location);
		searchField = (EditText) view.findViewById(R.id.search_field);
		resultList = (ListView) view.findViewById(R.id.search_results);
		searchButton = (Button) view.findViewById(R.id.search_button);
		progressBar = (ProgressBar) view.findViewById(R.id.search_progress);
		emptyView = view.findViewById(android.R.id.empty);

		// Checked means automatic mode, which is selection.valid == true; unchecked means a manual
		// place.
		checkBox.setChecked(selection.valid);
		checkBox.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		searchField.setOnEditorActionListener(this);
		resultList.setOnItemClickListener(this);

		AlertDialog.Builder b = new AlertDialog.Builder(context).setView(view)
				.setPositiveButton(android.R.string.ok, this)
				.setNegativeButton(android.R.string.cancel, this)
				.setOnCancelListener(this);
		if (titleRes != 0) {
			b.setTitle(titleRes);
		}
		// Cleared here so a reopened dialog can notify the listener again.
		finished = false;
		dialog = b.create();
		// Runs before show so the checkbox, search pane and preview match location availability as
		// the dialog opens.
		refresh();
		dialog.show();
	}

	private void refresh() {
		boolean available = LocationSource.getInstance().isAvailable();
		checkBox.setEnabled(available);
		// Without an enabled coarse provider automatic mode cannot work, so the selection is
		// forced to manual.
		if (!available) {
			checkBox.setChecked(false);
			selection.valid = false;
		}
		boolean manual = !checkBox.isChecked();
		detailsContainer.setVisibility(manual ? View.VISIBLE : View.GONE);
		// In automatic mode the preview takes its name from LocationSource's stored location, not
		// from selection.
		String name = selection.valid ? LocationSource.getInstance().getStoredLocation().getSource()
				: selection.getSource();
		previewView.setText(StringUtils.isEmpty(name) ? context.getString(R.string.location_not_set) : name);
	}

	private void finish(boolean ok) {
		// Several endings can arrive for one dialog; only the first reaches the listener.
		if (finished) {
			return;
		}
		finished = true;
		if (listener != null) {
			listener.onLocationPicked(this, ok);
		}
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		// The negative button counts as not ok.
		finish(which == DialogInterface.BUTTON_POSITIVE);
	}

	@Override
	public void onCancel(DialogInterface d) {
		finish(false);
	}

	@Override
	public void onClick(View v) {
		if (v == checkBox) {
			// Toggling the box switches selection's mode directly; refresh then shows or hides the
			// search pane.
			selection.valid = checkBox.isChecked();
			refresh();
		} else if (v == searchButton) {
			startSearch();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Consumes only the search action, and only when a search really started.
		return actionId == EditorInfo.IME_ACTION_SEARCH && startSearch();
	}

	private void setBusy(boolean busy) {
		progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
		searchButton.setEnabled(!busy);
		// Both the list and the empty view are hidden while busy; showResults or picked reveals
		// the right one afterwards.
		if (busy) {
			resultList.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		}
	}

	private boolean startSearch() {
		final String query = searchField.getText().toString().trim();
		// Trimmed queries under three characters are ignored; for example "ab" returns false and
		// starts nothing.
		if (query.length() < 3) {
			return false;
		}
		setBusy(true);
		TaskExecutor.submit(new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread; the result, null on failure, is posted back because
				// views may only be changed on the UI thread.
				final LocationInfo[] found = WeatherStore.getProvider().searchLocations(query);
				App.post(new Runnable() {
					@Override
					public void run() {
						showResults(found);
					}
				});
			}
		});
		return true;
	}

	private void showResults(LocationInfo[] found) {
		setBusy(false);
		results = found;
		// A null result means the search failed and adds an error toast; an empty array only shows
		// the empty view.
		if (found != null && found.length > 0) {
			resultList.setAdapter(new WeatherLocationAdapter(null, context, found));
			resultList.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
			if (found == null) {
				Toast.makeText(context, R.string.location_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// results is the array the current adapter was built from, so position indexes it
		// directly.
		final LocationInfo info = results[position];
		setBusy(true);
		TaskExecutor.submit(new Runnable() {
			@Override
			public void run() {
				Location loc = null;
				// Both values inside -180..180 are used as they are; for example, a latitude of
				// 200 makes the provider resolve the place instead.
				if (info.latitude >= -180 && info.latitude <= 180 && info.longitude >= -180 && info.longitude <= 180) {
					loc = new Location((String) null);
					loc.setLatitude(info.latitude);
					loc.setLongitude(info.longitude);
				} else {
					loc = WeatherStore.getProvider().resolveLocation(info);
				}
				final Location resolved = loc;
				App.post(new Runnable() {
					@Override
					public void run() {
						picked(info, resolved);
					}
				});
			}
		});
	}

	private void picked(LocationInfo info, Location loc) {
		setBusy(false);
		// On failure the list comes back so another entry can be tried.
		if (loc == null) {
			resultList.setVisibility(View.VISIBLE);
			Toast.makeText(context, R.string.location_error, Toast.LENGTH_SHORT).show();
			return;
		}
		selection.update(loc);
		selection.timeMillis = System.currentTimeMillis();
		// valid false marks a manual place, which LocationSource.onFixChanged never overwrites
		// with automatic fixes.
		selection.valid = false;
		selection.setSource(StringUtils.nullToEmpty(info.city));
		selection.label = info.code;
		// Dismissing does not call onCancel, so finish(true) here is the listener's only notice.
		dialog.dismiss();
		finish(true);
	}
}
