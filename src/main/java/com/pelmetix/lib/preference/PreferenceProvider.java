package com.pelmetix.lib.preference;

import android.preference.Preference;

/**
 * An object that contains preferences.
 */
public interface PreferenceProvider {

    /**
     * Gets the preference count.
     */
    int getPreferenceCount();

    /**
     * Gets a preference at the specified index.
     */
    Preference getPreference(int index);
}
