/*
 * Receives GPS fixes. While the preference's selection is valid, it copies each fix with a valid
 * range into the selection and clears the selection's source name. It then refreshes the open
 * dialog, or otherwise notifies that the preference changed.
 */
package com.oblatia.preference;

import unnamed.FixListener;
import unnamed.GpsFix;
import unnamed.Logger;

final class LocationChangeListener implements FixListener {
    final LocationPreference preference;

    LocationChangeListener(LocationPreference preference) {
        this.preference = preference;
    }

    @Override
    public final void onFix(GpsFix fix) {
        Logger.debug("LocationPreference: location changed, automatic=%s",
                preference.selection.valid);
        if (fix.hasValidRange() && preference.selection.valid) {
            preference.selection.copyFrom(fix);
            preference.selection.setSource(null);
            if (preference.dialogShowing) {
                preference.refreshDialog();
            } else {
                preference.notifyChanged();
            }
        }
    }
}
