/*
 * Adapts PurchaseUi calls into two callbacks, setBusy forwarded as onEnabledChanged and
 * showPurchase as onPurchaseUpdated; both are final, so subclasses override the callbacks instead.
 */
package unnamed;

import android.app.Activity;

import tiny.lib.billing.PurchaseInfo;

/**
 * PurchaseUi for preferences: billing availability arrives as onEnabledChanged, purchase changes as
 * onPurchaseUpdated.
 */
public abstract class BillingListener extends ActivityPurchaseUi {

	public BillingListener(Activity activity) {
		super(activity);
	}

	public void onEnabledChanged(boolean enabled) {
	}

	public abstract void onPurchaseUpdated(String product, PurchaseInfo state, boolean silent);

	@Override
	public final void setBusy(boolean busy) {
		// The busy flag is passed on unchanged as the enabled value.
		onEnabledChanged(busy);
	}

	@Override
	public final void showPurchase(String sku, PurchaseInfo item, boolean silent) {
		onPurchaseUpdated(sku, item, silent);
	}
}
