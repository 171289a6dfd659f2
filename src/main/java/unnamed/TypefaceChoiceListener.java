/*
 * Handles a row tap in the typeface dialog: it reads the name at the tapped position from the
 * preference's adapter, then updates the preference through its static accessors.
 */
package unnamed;

import android.content.DialogInterface;

import com.oblatia.wallpapers.fx.color.appwidget.prefs.TypefacePreference;

/**
 * A tap on a typeface row chooses it (if the change listener agrees) and closes the dialog.
 */
public final class TypefaceChoiceListener implements DialogInterface.OnClickListener {

    private final TypefacePreference preference;

    public TypefaceChoiceListener(TypefacePreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = (String) TypefacePreference.getTypefaceAdapter(preference).getItem(which);
        // A veto from the change listener leaves the selection and the stored name untouched; the
        // dialog closes either way.
        if (TypefacePreference.fireChangeListener(preference, name)) {
            TypefacePreference.setSelectedIndex(preference, which);
            TypefacePreference.setTypefaceName(preference, name);
            if (TypefacePreference.canPersist(preference)) {
                TypefacePreference.saveTypefaceName(preference, name);
            }
            TypefacePreference.refresh(preference);
        }
        dialog.dismiss();
    }
}
