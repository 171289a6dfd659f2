/*
 * Dialog click handler that opens the market details page for the package name AppHelper reports,
 * using the activity given at construction, whichever button was clicked.
 */
package com.pelmetix.lib.preference;

import android.app.Activity;
import android.content.DialogInterface;

import tiny.lib.misc.AppHelper;
import tiny.lib.misc.utils.IntentUtils;

final class ActivityIntentListener implements DialogInterface.OnClickListener {

    final Activity activity;

    ActivityIntentListener(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        IntentUtils.openMarketDetails(activity, AppHelper.getMarketPackageName());
    }
}
