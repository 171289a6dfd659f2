/*
 * Asks the market service to resend past transactions. execute generates a nonce, sends it in a
 * RESTORE_TRANSACTIONS bundle and returns the service's REQUEST_ID, and a remote failure discards
 * that nonce again. Response codes for this request go straight to the observer through
 * PurchaseObserverHolder.
 */
package tiny.lib.billing;

import android.os.Bundle;
import android.os.RemoteException;

import unnamed.NonceStore;

public final class RestoreTransactions
        extends BillingRequest {
    final BillingService service;
    public RestoreTransactions(BillingService service) {
        super(service, -1);
        this.service = service;
    }

    long nonce;

    @Override
    protected final long execute()
            throws RemoteException {
        this.nonce = NonceStore.generateNonce();
        Bundle bundle = makeRequestBundle("RESTORE_TRANSACTIONS");
        bundle.putLong("NONCE", this.nonce);
        bundle = BillingService.marketService.sendBillingRequest(bundle);

        processResponse(bundle);
        return bundle.getLong("REQUEST_ID", Constants.unknownRequestId);
    }

    @Override
    protected final void onRemoteException(RemoteException e) {
        super.onRemoteException(e);
        NonceStore.removeNonce(this.nonce);
    }

    @Override
    protected final void onResponseCode(ResponseCode responseCode) {
        PurchaseObserverHolder.notifyResponseCode(responseCode);
    }
}
