/*
 * Fetches purchase details for a set of notification ids. execute creates a fresh nonce, keeps it
 * in the field and sends it with the ids in a GET_PURCHASE_INFORMATION bundle. The returned
 * REQUEST_ID, or the unknown-id constant, identifies the pending answer.
 */
package tiny.lib.billing;

import android.os.Bundle;
import android.os.RemoteException;

import unnamed.NonceStore;

/**
 * Remote procedure call to get information about purchases.
 */
final class GetPurchaseInformation extends BillingRequest {
    final BillingService service;
    public GetPurchaseInformation(BillingService service, int startId, String[] notifyIds) {
        super(service, startId);
        this.service = service;
        this.notifyIds = notifyIds;
    }

    long nonce;
    final String[] notifyIds;

    @Override
    protected final long execute()
            throws RemoteException {
        this.nonce = NonceStore.generateNonce();
        Bundle bundle = makeRequestBundle("GET_PURCHASE_INFORMATION");
        bundle.putLong("NONCE", this.nonce);
        bundle.putStringArray("NOTIFY_IDS", this.notifyIds);
        bundle = BillingService.marketService.sendBillingRequest(bundle);

        processResponse(bundle);
        return bundle.getLong("REQUEST_ID", Constants.unknownRequestId);
    }

    @Override
    protected final void onRemoteException(RemoteException e) {
        super.onRemoteException(e);
        // Removes the nonce that execute registered, so the store does not keep one for a call
        // that failed.
        NonceStore.removeNonce(this.nonce);
    }
}
