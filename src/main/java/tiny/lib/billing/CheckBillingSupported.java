/*
 * Asks the market billing service whether in-app billing works, optionally for one item type, and
 * reports the answer to the registered purchase observer. execute builds a CHECK_BILLING_SUPPORTED
 * bundle, adds ITEM_TYPE only when one is set, and sends it synchronously.
 */
package tiny.lib.billing;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * A {@link BillingRequest} that determines whether or not in-app billing
 * is supported, optionally for the given item type.
 */
final class CheckBillingSupported extends BillingRequest {
    final BillingService service;
    public CheckBillingSupported(BillingService service, String itemType) {
        super(service, -1);
        this.service = service;
        this.itemType = itemType;
    }
    
    public String itemType = null;

    @Override
    protected final long execute()
            throws RemoteException {
        Bundle bundle = makeRequestBundle("CHECK_BILLING_SUPPORTED");
        if (itemType != null)
            bundle.putString("ITEM_TYPE", itemType);
        bundle = BillingService.marketService.sendBillingRequest(bundle);

        // Only RESULT_OK counts as supported, and it is compared by enum ordinal, so RESPONSE_CODE
        // must follow ResponseCode's declaration order.
        boolean supported = bundle.getInt("RESPONSE_CODE") == ResponseCode.RESULT_OK.ordinal();
        PurchaseObserverHolder.notifyBillingSupported(supported, itemType);
        return Constants.unknownRequestId;
    }
}
