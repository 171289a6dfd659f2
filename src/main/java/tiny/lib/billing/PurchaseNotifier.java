/*
 * Delivers one purchase update to each registered UI on BillingObserver's handler thread.
 */
package tiny.lib.billing;

import java.util.concurrent.ConcurrentLinkedQueue;

import unnamed.PurchaseInformation;

final class PurchaseNotifier implements Runnable {

	public void run() {
		PurchaseInfo purchaseInfo = purchase.getState();
		for (PurchaseUi ui : (ConcurrentLinkedQueue<PurchaseUi>) billingObserver.manager.uis) {
			ui.showPurchase(purchase.productId, purchaseInfo, silent);
			// Dialogs close only for purchases that aren't silent while no restore runs; purchases
			// replayed from history are sent as silent and leave dialogs open.
			if (!silent && !billingObserver.manager.restoreInProgress) {
				ui.dismissDialog();
			}
		}
	}

	final BillingObserver billingObserver;
	final PurchaseInformation purchase;
	final boolean silent;

	PurchaseNotifier(BillingObserver b, PurchaseInformation info, boolean silent) {
		this.billingObserver = b;
		this.purchase = info;
		this.silent = silent;
	}

}
