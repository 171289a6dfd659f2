/*
 * Builds a purchase bundle for one product, sends it through the bound market service and starts
 * the returned checkout intent through PurchaseObserverHolder. Response codes other than OK go to
 * the same holder.
 */
package tiny.lib.billing;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

/**
 * Asks the market to sell one product; the market answers with the checkout screen to start.
 */
final class PurchaseRequest extends BillingRequest {

	final String productId;
	final String itemType;
	final String developerPayload;

	PurchaseRequest(BillingService service, String productId, String itemType, String developerPayload) {
		// Start id -1, as the request is not tied to a service start.
		super(service, -1);
		this.productId = productId;
		this.itemType = itemType;
		this.developerPayload = developerPayload;
	}

	@Override
	protected final long execute() throws RemoteException {
		Bundle bundle = makeRequestBundle("REQUEST_PURCHASE");
		bundle.putString("ITEM_ID", productId);
		// Optional fields are left out of the bundle when null.
		if (itemType != null) {
			bundle.putString("ITEM_TYPE", itemType);
		}
		if (developerPayload != null) {
			bundle.putString("DEVELOPER_PAYLOAD", developerPayload);
		}
		// BillingRequest.isSent calls execute only while marketService is bound; a RemoteException
		// goes to its handler.
		bundle = BillingService.marketService.sendBillingRequest(bundle);
		// Logs the code and, for anything but RESULT_OK, calls onResponseCode below.
		processResponse(bundle);
		PendingIntent pendingIntent = bundle.getParcelable("PURCHASE_INTENT");
		if (pendingIntent == null) {
			// no checkout screen: the outcome still arrives as RESPONSE_CODE for the request id
			Log.w("BillingService", "no purchase intent for " + productId);
		} else {
			PurchaseObserverHolder.startPurchaseIntent(pendingIntent, new Intent());
		}
		// isSent registers the request under this id only when the id is zero or more.
		return bundle.getLong("REQUEST_ID", Constants.unknownRequestId);
	}

	@Override
	protected final void onResponseCode(ResponseCode code) {
		PurchaseObserverHolder.notifyRequestResponse(this, code);
	}
}
