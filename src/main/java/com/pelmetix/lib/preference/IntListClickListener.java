package com.pelmetix.lib.preference;

import android.content.DialogInterface;

final class IntListClickListener implements DialogInterface.OnClickListener {

    final IntListPreference preference;

    IntListClickListener(IntListPreference preference) {
        super();
        this.preference = preference;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The index must be stored before the positive-button click commits it, and the
        // dialog is then closed at once.
        preference.clickedIndex = which;
        preference.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        dialog.dismiss();
    }
}
