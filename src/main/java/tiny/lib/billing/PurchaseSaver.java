/*
 * Runs a purchase response through TaskExecutor: records it in the manager's counts and local
 * history, then tells the UI.
 */
package tiny.lib.billing;

import unnamed.PurchaseInformation;

final class PurchaseSaver implements Runnable {

	public void run() {
		// Holds the class-wide lock shared with BillingManager, so counting and storing don't
		// interleave with a history restore or wipe.
		synchronized (PurchaseHistoryTable.class) {
			billingObserver.manager.countPurchase(purchase);
			PurchaseInformation purchaseInfo = billingObserver.manager.obfuscatePurchase(purchase);
			PurchaseHistoryTable purchaseHistoryTable = new PurchaseHistoryTable();
			purchaseHistoryTable.insertPurchase(purchaseInfo);
			purchaseHistoryTable.close();
		}
		// The readable original is sent to the UI, not the stored copy, and the notice is not
		// silent.
		billingObserver.onPurchaseUpdated(purchase, false);
	}

	final BillingObserver billingObserver;
	final PurchaseInformation purchase;

	PurchaseSaver(BillingObserver b, PurchaseInformation info) {
		this.billingObserver = b;
		this.purchase = info;
	}
}
