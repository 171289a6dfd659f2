/*
 * Alert dialog that lists the preferences of a DialogPreferenceGroup in a preference screen of its
 * own and reports back to the group when it closes. The dialog is the change listener of each
 * child, and it keeps only the most recent change. On dismiss, if any child changed, the group's
 * own change listener is called with that last value. The group's helper is told the dialog is
 * showing when show is called and not showing on dismiss.
 */
package com.pelmetix.lib.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import java.util.ArrayList;

import tiny.lib.misc.app.BaseDialog;
import tiny.lib.misc.utils.Reflector;

/**
 * This is a custom window that contains a set of preferences.
 */
final class GroupDialog extends AlertDialog implements DialogInterface.OnDismissListener,
        Preference.OnPreferenceChangeListener {

    private DialogListView listView;
    private PreferenceScreen screen;
    private Preference changedPreference;
    private Object changedValue;
    final DialogPreferenceGroup group;

    public GroupDialog(DialogPreferenceGroup group, Context context) {
        super(context, BaseDialog.themeId);
        this.group = group;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final void onCreate(Bundle savedInstanceState) {

        setTitle(group.getTitle());
        // A null listener means OK only closes the dialog, because child changes are accepted as
        // they happen.
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(android.R.string.ok),
                (DialogInterface.OnClickListener) null);

        // Create preference screen
        setOnDismissListener(this);
        screen = group.getPreferenceManager().createPreferenceScreen(getContext());

        // Add all preferences
        for (Preference p : (ArrayList<Preference>) group.preferences) {
            screen.addItemFromInflater(p);
            p.setOnPreferenceChangeListener(this);
        }

        // Create and set custom list view
        listView = new DialogListView(group, getContext());
        listView.setAdapter(screen.getRootAdapter());
        listView.setOnItemClickListener(screen);

        // Call onAttachedToActivity via reflection
        Reflector.findMethod(screen.getClass(), "onAttachedToActivity", new Class[0]).invoke(screen);
        setView(listView);

        // The title, button and view are all set before the base onCreate builds the dialog layout
        // from them.
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        group.helper.notifyHost(false);
        if (changedPreference != null) {
            group.callChangeListener(changedValue);
        }
    }

    @Override
    public final void show() {
        group.helper.notifyHost(true);
        super.show();
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // A later change from any child overwrites an earlier one, and returning true lets each
        // child keep its new value.
        changedPreference = preference;
        changedValue = newValue;
        return true;
    }
}
