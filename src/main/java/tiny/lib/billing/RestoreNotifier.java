/*
 * Posted by notifyRestoreFinished once stored purchases are loaded, and closes every registered
 * UI's dialog on the handler thread.
 */
package tiny.lib.billing;

import java.util.concurrent.ConcurrentLinkedQueue;

final class RestoreNotifier implements Runnable {

	public void run() {
		for (PurchaseUi ui : (ConcurrentLinkedQueue<PurchaseUi>) billingObserver.manager.uis) {
			ui.dismissDialog();
		}
	}

	final BillingObserver billingObserver;

	RestoreNotifier(BillingObserver b) {
		this.billingObserver = b;
	}
}
