/*
 * Preference that, when clicked, opens the market details page for this app's own package name. It
 * uses the activity obtained from a PreferenceManagerHelper built on its preference manager.
 */
package com.pelmetix.lib.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import tiny.lib.misc.utils.IntentUtils;

public class RatePreference extends Preference {

    public RatePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatePreference(Context context) {
        super(context);
    }

    @Override
    protected void onClick() {
        IntentUtils.openMarketDetails(new PreferenceManagerHelper(getPreferenceManager()).getActivity(),
                getContext().getPackageName());
    }
}
