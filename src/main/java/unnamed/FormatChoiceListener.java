/*
 * Handles a tap on a row of a date format preference's list. It reads the tapped pattern from the
 * preference's adapter and offers it to the change listener. Only if the listener accepts does it
 * set the pattern, save it when the preference can persist, and refresh the preference.
 */
package unnamed;

import android.content.DialogInterface;

import com.oblatia.wallpapers.fx.color.appwidget.prefs.DateFormatPreference;

/**
 * A tap on a date format row chooses it (if the change listener agrees) and closes the dialog.
 */
public final class FormatChoiceListener implements DialogInterface.OnClickListener {

    private final DateFormatPreference preference;

    public FormatChoiceListener(DateFormatPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String pattern = (String) DateFormatPreference.getFormatAdapter(preference).getItem(which);
        if (DateFormatPreference.fireChangeListener(preference, pattern)) {
            DateFormatPreference.setDateFormat(preference, pattern);
            if (DateFormatPreference.canPersist(preference)) {
                DateFormatPreference.saveFormat(preference, pattern);
            }
            DateFormatPreference.refresh(preference);
        }
        // Runs whether or not the listener accepted, so a rejected choice still closes the dialog.
        dialog.dismiss();
    }
}
