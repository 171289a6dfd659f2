/*
 * Wraps a preference choosing among ScrollMode values, stored by ordinal. Its dependents are
 * disabled in System and Disabled modes, and each value change tells them again.
 */
package com.oblatia.preference;

import android.content.Context;
import android.util.AttributeSet;

import com.pelmetix.lib.preference.EnumPreference;

import unnamed.BaseArrays;
import unnamed.BaseStrings;
import unnamed.ScrollMode;

public class AutoPanModePreference extends EnumPreference {

    public AutoPanModePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setValuesArray(BaseArrays.pref_bg_force_scroll_values);
        setTitle(BaseStrings.pref_bg_force_scroll_title);
        setSummary(BaseStrings.pref_bg_force_scroll_summary);
    }

    @Override
    public boolean shouldDisableDependents() {
        int value = getValue();
        // The stored int is compared with enum ordinals, so the order of ScrollMode constants must
        // match the values array.
        boolean shouldDisableDependents = (value == ScrollMode.System.ordinal() || value == ScrollMode.Disabled.ordinal());

        return shouldDisableDependents || super.shouldDisableDependents();
    }

    @Override
    public final void setValue(int value) {
        super.setValue(value);
        // Runs after the value is stored, so dependents see the new mode's state.
        notifyDependencyChange(shouldDisableDependents());
    }
}
