/*
 * Forwards billing events to a premium checkbox preference. Billing availability becomes its
 * enabled state. A purchase update for its main product or for any of its optional products marks
 * it purchased, unless the purchase is CANCELED.
 */
package com.oblatia.preference;

import tiny.lib.billing.PurchaseInfo;
import tiny.lib.misc.utils.StringUtils;

import unnamed.BillingListener;

final class PremiumCheckboxListener extends BillingListener {
    final PremiumCheckboxPreference preference;

    PremiumCheckboxListener(PremiumCheckboxPreference preference) {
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
        if (StringUtils.equalsNullSafe(product, preference.productId) ||
                preference.optionalProducts.contains(product)) {
            // A null purchase also counts as purchased, because only CANCELED makes this false.
            boolean purchased = purchase != PurchaseInfo.CANCELED;
            preference.setPurchased(purchased);
        }
    }
}
