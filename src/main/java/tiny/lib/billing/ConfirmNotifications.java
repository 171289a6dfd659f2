/*
 * Tells the market service that the given notification ids have been handled, using a
 * CONFIRM_NOTIFICATIONS bundle sent synchronously. The reply goes to processResponse, and the
 * service's REQUEST_ID is returned, or the unknown-request constant when the reply has none.
 */
package tiny.lib.billing;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Remote procedure call that confirms the given notifications.
 */
final class ConfirmNotifications extends BillingRequest {
    final BillingService service;
    public ConfirmNotifications(BillingService service, int startId, String[] notifyIds) {
        super(service, startId);
        this.service = service;
        this.notifyIds = notifyIds;
    }

    final String[] notifyIds;

    @Override
    protected final long execute()
            throws RemoteException {
        Bundle bundle = makeRequestBundle("CONFIRM_NOTIFICATIONS");
        bundle.putStringArray("NOTIFY_IDS", this.notifyIds);
        bundle = BillingService.marketService.sendBillingRequest(bundle);

        processResponse(bundle);
        return bundle.getLong("REQUEST_ID", Constants.unknownRequestId);
    }
}
