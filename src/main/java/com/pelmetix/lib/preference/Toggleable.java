package com.pelmetix.lib.preference;

/**
 * An object that has checked state, such as checkbox or toggle buttons.
 */
public interface Toggleable {

    /**
     * Used by PreferenceHolder in place of its own enabled flag.
     */
    boolean isChecked();
}
