/*
 * A checkbox preference whose extra action is offered only while it is enabled and unchecked. The
 * action opens the dialog of the DialogPreferenceGroup named by the dependantCategory attribute.
 */
package com.oblatia.wallpapers.fx.color.prefs;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.pelmetix.lib.preference.DialogPreferenceGroup;
import com.pelmetix.lib.utils.AttributeReader;
import com.pelmetix.widgets.preference.CheckBoxActionPreference;

public class InfiniteCheck extends CheckBoxActionPreference {

    private String dependantCategoryKey;

    public InfiniteCheck(Context context, AttributeSet attrs) {
        super(context, attrs);
        AttributeReader styledAttrs = AttributeReader.from(context, attrs);
        dependantCategoryKey = styledAttrs.getString("dependantCategory");
    }

    @Override
    protected final boolean isActionAvailable() {
        return isEnabled() && !isChecked();
    }

    @Override
    protected final void performAction() {
        // open the dependant category's dialog instead of the default handling
        if (dependantCategoryKey != null) {
            Preference pref = getPreferenceManager().findPreference(dependantCategoryKey);
            // If the key is absent, finds no preference, or names another type, the superclass
            // action runs instead.
            if (pref != null && pref instanceof DialogPreferenceGroup) {
                ((DialogPreferenceGroup) pref).openDialog();
                return;
            }
        }
        super.performAction();
    }

}
