package unnamed;

import android.app.Activity;

import tiny.lib.billing.PurchaseInfo;
import tiny.lib.billing.PurchaseUi;

/**
 * A PurchaseUi tied to an activity: the market's checkout screen is started from it. Purchase and
 * busy events are ignored unless a subclass handles them.
 */
public abstract class ActivityPurchaseUi implements PurchaseUi {

	private final Activity activity;

	public ActivityPurchaseUi(Activity activity) {
		// The activity is kept for as long as this object lives.
		this.activity = activity;
	}

	@Override
	public Activity getActivity() {
		return activity;
	}

	@Override
	public void showPurchase(String sku, PurchaseInfo item, boolean silent) {
	}

	@Override
	public void setBusy(boolean busy) {
	}

	@Override
	public void dismissDialog() {
	}
}
