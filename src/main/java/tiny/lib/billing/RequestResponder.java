/*
 * Carries a purchase request and its response code to BillingObserver's handler thread, where run
 * walks the registered observers once per response.
 */
package tiny.lib.billing;

import java.util.Iterator;

final class RequestResponder implements Runnable {

	public void run() {
		Iterator i = billingObserver.manager.uis.iterator();

		// observers are not told about request responses
		do {
			if (!i.hasNext()) {
				break;
			}
			Object ui = i.next();
			String productId = request.productId;
			ResponseCode code = responseCode;

		} while (true);
	}

	final BillingObserver billingObserver;
	final PurchaseRequest request;
	final ResponseCode responseCode;

	RequestResponder(BillingObserver b, PurchaseRequest request, ResponseCode responseCode) {
		this.billingObserver = b;
		this.request = request;
		this.responseCode = responseCode;
	}
}
