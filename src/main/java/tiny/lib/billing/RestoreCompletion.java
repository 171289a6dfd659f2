/*
 * Posted to BillingObserver's handler after a successful restore response; run walks the
 * registered observers once.
 */
package tiny.lib.billing;

import java.util.Iterator;

final class RestoreCompletion implements Runnable {

	public void run() {
		for (Iterator i = billingObserver.manager.uis.iterator(); i.hasNext(); i.next())
			;
	}

	final BillingObserver billingObserver;

	RestoreCompletion(BillingObserver observer) {
		billingObserver = observer;
	}
}
