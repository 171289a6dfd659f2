package unnamed;

import com.oblatia.preference.LocationPickerDialog;

/**
 * Receives the end of a location pick.
 */
public interface PreferenceListener {
	/**
	 * Called when the pick ends; ok is the dialog's outcome flag.
	 */
	void onLocationPicked(LocationPickerDialog dialog, boolean ok);
}
