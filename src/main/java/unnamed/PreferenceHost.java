package unnamed;

import android.preference.Preference;

/**
 * Activity told when a preference opens (busy) or closes its dialog.
 */
public interface PreferenceHost {

    /**
     * busy is true when the dialog opens and false when it closes.
     */
    void onPreferenceBusy(Preference preference, boolean busy);
}
