/*
 * A dialog preference for the weather location, which is either tracked automatically or picked by
 * searching place names. The GpsFix in selection holds the choice; its valid flag is the automatic
 * mode, driven by the dialog's checkbox. Opening the dialog snapshots selection into
 * savedLocation. The checkbox edits selection directly, while searches and result picks hand work
 * to background tasks submitted to TaskExecutor. On close the preference either persists the
 * serialized fix, notifies and posts EVENT_LOCATION, or restores the snapshot. A fix callback is
 * registered with the shared LocationSource at construction.
 */
package com.oblatia.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.IBinder;
import android.preference.DialogPreference;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetix.lib.preference.ValueRestorer;
import com.oblatia.weather.LocationInfo;
import com.oblatia.wallpapers.base.LocationSource;
import com.oblatia.wallpapers.fx.color.free.R;

import tiny.lib.misc.AppServices;
import tiny.lib.misc.app.ViewHolder;
import tiny.lib.misc.utils.StringUtils;
import tiny.lib.misc.utils.TaskExecutor;

import unnamed.EventBus;
import unnamed.FixListener;
import unnamed.GpsFix;

public class LocationPreference extends DialogPreference implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		TextView.OnEditorActionListener, ValueRestorer {

	/**
	 * EventBus event posted when the location setting was changed.
	 */
	public static final String EVENT_LOCATION = "location.changed";

	private CheckBox checkBox;

	/**
	 * Dialog-side text that shows getDisplayText.
	 */
	TextView previewView;

	private ImageView iconView;

	/**
	 * Text in the preference row itself, set in onBindView from getDisplayText.
	 */
	TextView valueView;

	/*
	 * После нажатия в диалоговом окне, изменяется только это
	 */
	GpsFix selection = new GpsFix();

	/**
	 * Snapshot of selection taken when the dialog binds; restored on any close that is not
	 * accepted, and null while the dialog is closed.
	 */
	private GpsFix savedLocation;

	private View detailsContainer;

	private EditText searchField;

	ProgressBar progressBar;

	View emptyView;

	/**
	 * True from dialog bind until close.
	 */
	boolean dialogShowing;

	/**
	 * Search results backing the list; item clicks are ignored while it is null.
	 */
	WeatherLocationAdapter resultsSource;

	long lastLookupTime;

	Button searchButton;

	ListView resultList;

	private FixListener locationCallback = new LocationChangeListener(this);

	/**
	 * When set, the next close counts as positive even if the dialog was dismissed some other way.
	 */
	boolean userPicked;

	/**
	 * Marks the current dialog session as accepted; onDialogClosed then treats the close as
	 * positive and resets the flag.
	 */
	final boolean setLocationPositive() {
		userPicked = true;
		return true;
	}

	/**
	 * Short toast with the generic location error text.
	 */
	final void showSearchError() {
		Toast.makeText(getContext(), R.string.location_error,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Lets the location callback of this package notify the preference's listeners.
	 */
	@Override
	protected void notifyChanged() {
		super.notifyChanged();
	}

	/**
	 * Uses custom row-widget and dialog layouts. Clearing the negative button text leaves the
	 * dialog without a cancel button.
	 */
	public LocationPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		setWidgetLayoutResource(R.layout.location_widget);
		setDialogLayoutResource(R.layout.location_dialog);
		setNegativeButtonText(null);

		// Registers the preference's fix callback with the shared location source.
		LocationSource.getInstance().addListener(locationCallback);
	}

	/**
	 * Applies a stored value only if persistence is on and the key exists. The string is parsed
	 * into the existing selection object, and notifyChanged refreshes the row.
	 */
	@Override
	public final void restoreValue(SharedPreferences p) {
		if (shouldPersist()) {
			String v = p.getString(getKey(), null);
			if (v != null) {
				selection.parse(v);
				notifyChanged();
			}
		}
	}

	/**
	 * Parses into selection either the persisted string, with initValue as fallback, or initValue
	 * itself.
	 */
	@Override
	protected void onSetInitialValue(boolean restore, Object initValue) {
		if (restore) {
			selection.parse(getPersistedString((String) initValue));
		} else {
			selection.parse((String) initValue);
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	/**
	 * Sets the row text and shows the location icon only in automatic mode, since resource 0
	 * clears the image. It then submits enabledRefresher in the background.
	 */
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		valueView = (TextView) view.findViewById(R.id.location_text);
		iconView = (ImageView) view.findViewById(R.id.location_icon);
		valueView.setText(getDisplayText());
		iconView.setImageResource(selection.valid ? R.drawable.ic_location : 0);

		TaskExecutor.submitTask(enabledRefresher);
	}

	/**
	 * In automatic mode the text comes from LocationSource's stored location instead of selection;
	 * in manual mode it comes from selection itself. An empty result becomes the not-set string,
	 * coloured opaque red (0xffd00000) over its full length.
	 */
	final CharSequence getDisplayText()
	{
		CharSequence detailText;
		if (selection.valid) {
			detailText = LocationSource.getInstance().getStoredLocation().getSource();
		} else {
			detailText =  selection.getSource();
		}
		if (StringUtils.isEmpty(detailText)) {
			detailText = new SpannableString(getContext().getString(
					R.string.location_not_set));

			((SpannableString) detailText).setSpan(
					new ForegroundColorSpan(0xffd00000), 0,
					((SpannableString) detailText).length(), 0);
		}
		return detailText;
	}

	/**
	 * Resets userPicked, snapshots the current selection, finds every dialog control and wires
	 * this object as its listener, then syncs the checkbox with automatic mode. refreshDialog must
	 * come last because it reads these controls.
	 */
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		dialogShowing = true;
		userPicked = false;
		// copy selection to savedLocation
		savedLocation = new GpsFix(selection);

		checkBox = (CheckBox) view.findViewById(R.id.auto_location);
		previewView = (TextView) view.findViewById(R.id.location_preview);
		detailsContainer = view.findViewById(R.id.manual_location);
		searchField = (EditText) view.findViewById(R.id.search_field);
		resultList = (ListView) view.findViewById(R.id.search_results);
		searchButton = (Button) view.findViewById(R.id.search_button);
		progressBar = (ProgressBar) view.findViewById(R.id.search_progress);
		emptyView = view.findViewById(android.R.id.empty);

		searchField.setOnEditorActionListener(this);
		checkBox.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		resultList.setOnItemClickListener(this);

		checkBox.setChecked(selection.valid);

		refreshDialog();
	}

	/**
	 * A pick made inside the dialog overrides a negative close. The new selection is kept only if
	 * the result is positive and the change listener accepts it. In every other case selection is
	 * replaced by the snapshot, so edits made in the dialog are discarded.
	 */
	@Override
	protected void onDialogClosed(boolean positiveResult) {

		if (userPicked) {
			positiveResult = true;
		}

		userPicked = false;
		dialogShowing = false;

		boolean revertSelection = true;
		if (positiveResult) {
			if (callChangeListener(selection)) {
				revertSelection = false;
				if (shouldPersist()) {
					persistString(selection.serialize());
				}
				notifyChanged();
				EventBus.post(EVENT_LOCATION, this);
			}
		}

		if (revertSelection) {
			selection = savedLocation;
		}

		savedLocation = null;

		super.onDialogClosed(positiveResult);		
	}

	/**
	 * Without any location provider, the checkbox is disabled and unchecked and selection drops to
	 * manual mode. The manual search area shows whenever automatic mode is off or unavailable. The
	 * preview text is then refreshed and disabledRefresher is submitted.
	 */
	final void refreshDialog() {
		boolean providerEnabled = LocationSource.getInstance().bestProvider() != null;

		checkBox.setEnabled(providerEnabled);
		if (!providerEnabled) {
			checkBox.setChecked(false);
			selection.valid = false;
		}

		boolean showDetails = !checkBox.isChecked() || !checkBox.isEnabled();

		detailsContainer.setVisibility(showDetails ? View.VISIBLE
				: View.GONE);
		previewView.setText(getDisplayText());

		TaskExecutor.submitTask(disabledRefresher);
	}

	/**
	 * Background refresh tasks bound to this preference: enabledRefresher is submitted from
	 * onBindView and disabledRefresher from refreshDialog.
	 */
	private LocationUpdateTask enabledRefresher = new LocationUpdateTask(this, true);
	private LocationUpdateTask disabledRefresher = new LocationUpdateTask(this, false);
	
	/**
	 * A checkbox click switches automatic mode on or off and refreshes the dialog. The search
	 * button starts a search and skips the refresh.
	 */
	@Override
	public void onClick(View view) {
		if (view == checkBox) {
			selection.valid = checkBox.isChecked();
		} else if (view == searchButton) {
			startSearch();
			return;
		}
		refreshDialog();
	}

	/**
	 * Negative positions are ignored. Otherwise the dialog enters its busy state: progress shown,
	 * results and empty view hidden, search disabled. The query text is cleared and weather for
	 * the picked place is looked up in the background.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position >= 0 && resultsSource != null) {
			LocationInfo location = resultsSource.getLocation(position);
			
			progressBar.setVisibility(View.VISIBLE);
			resultList.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			searchButton.setEnabled(false);
			
			searchField.setText("");
			
			TaskExecutor.submitTask(new WeatherLookupTask(this, location));
		}
	}

	/**
	 * Consumes only the keyboard's search action, and only when a search actually started;
	 * otherwise the editor keeps its default handling.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return actionId == EditorInfo.IME_ACTION_SEARCH && startSearch();
	}
	
	/**
	 * Queries shorter than three characters are rejected and return false: "Ro" does nothing,
	 * while "Rom" starts a search. On start the dialog enters the busy state. The soft keyboard is
	 * hidden if the field is attached to a window, and a WeatherListTask is submitted with the
	 * query.
	 */
	private boolean startSearch() {
		String searchString = searchField.getText().toString();

		if (!StringUtils.isEmpty(searchString) && searchString.length() >= 3) {
			progressBar.setVisibility(View.VISIBLE);
			resultList.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			searchButton.setEnabled(false);

			InputMethodManager imm = (InputMethodManager) AppServices.getSystemService(
					Context.INPUT_METHOD_SERVICE);
			IBinder token = searchField.getWindowToken();
			if (token != null) {
				imm.hideSoftInputFromWindow(token, 0);
			}

			TaskExecutor.submitTask(new WeatherListTask(this,
					searchString));
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Row holder exposing the two standard text views, text1 as the title and text2 as the
	 * subtitle.
	 */
	public static class Holder extends ViewHolder {

		public final TextView titleView;
		public final TextView subtitleView;

		public Holder(View root) {
			super(root);
			titleView = (TextView) findViewById(android.R.id.text1);
			subtitleView = (TextView) findViewById(android.R.id.text2);
		}

	}
}
