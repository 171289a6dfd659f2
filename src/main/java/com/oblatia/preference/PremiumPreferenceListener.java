/*
 * Forwards billing events to a premium preference. Billing availability becomes its enabled state,
 * and a purchase update for its own product id marks it purchased unless the state is CANCELED.
 */
package com.oblatia.preference;

import tiny.lib.billing.PurchaseInfo;
import tiny.lib.misc.utils.StringUtils;

import unnamed.BillingListener;

final class PremiumPreferenceListener extends BillingListener {
    final PremiumPreference preference;

    PremiumPreferenceListener(PremiumPreference preference) {
        super(null);
        this.preference = preference;
    }

    @Override
    public final void onEnabledChanged(boolean result) {
        super.onEnabledChanged(result);
        preference.setEnabled(result);
    }

    @Override
    public final void onPurchaseUpdated(String product, PurchaseInfo purchase, boolean resultOk) {
        // Updates for other products, including optional ones, are ignored here.
        if (StringUtils.equalsNullSafe(product, preference.productId)) {
            boolean purchased = purchase != PurchaseInfo.CANCELED;
            preference.setPurchased(purchased);
        }
    }
}
