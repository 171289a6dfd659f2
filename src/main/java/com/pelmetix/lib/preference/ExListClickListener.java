package com.pelmetix.lib.preference;

import android.content.DialogInterface;

final class ExListClickListener implements DialogInterface.OnClickListener {

    final ExListPreference preference;

    ExListClickListener(ExListPreference preference) {
        this.preference = preference;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The index must be stored before the positive-button click makes the
        // preference commit it.
        preference.clickedIndex = which;
        preference.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        dialog.dismiss();
    }
}
