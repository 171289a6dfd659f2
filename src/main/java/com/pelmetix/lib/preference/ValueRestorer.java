package com.pelmetix.lib.preference;

import android.content.SharedPreferences;

/**
 * An object that can restore itself from preferences.
 */
public interface ValueRestorer {

    /**
     * Should restore its value from the provided preferences block.
     *
     * @param prefs Preferences to restore from.
     */
    void restoreValue(SharedPreferences prefs);
}
