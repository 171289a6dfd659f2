/*
 * Wraps a preference together with an enabled flag. When the preference implements Toggleable, its
 * checked state decides isEnabled and the stored flag is not consulted.
 */
package com.pelmetix.lib.preference;

import android.preference.Preference;

/**
 * Extended preference tag.
 */
final class PreferenceHolder {

    public final Preference preference;
    public final Toggleable stateful;
    public final boolean isStateful;

    private boolean enabled;

    public PreferenceHolder(Preference preference) {
        super();
        this.preference = preference;
        stateful = preference instanceof Toggleable ? (Toggleable) preference : null;
        isStateful = stateful != null;
        enabled = true;
    }

    public final boolean isEnabled() {
        return !isStateful ? enabled : stateful.isChecked();
    }

    /**
     * Returns the previously stored flag, which for a toggleable preference can differ from what
     * isEnabled reported.
     */
    public final boolean setEnabled(boolean enabled) {
        boolean previous = this.enabled;
        this.enabled = enabled;
        return previous;
    }
}
