package tiny.lib.billing;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Posted by BillingObserver when an in-app support answer arrives, and hands each registered UI's
 * setBusy the supported flag on the handler thread.
 */
final class InAppStateNotifier implements Runnable {

    public void run() {
        for(PurchaseUi ui : (ConcurrentLinkedQueue<PurchaseUi>) billingObserver.manager.uis) {
            ui.setBusy(supported);
        }

    }

    final BillingObserver billingObserver;
    final boolean supported;

    InAppStateNotifier(BillingObserver b, boolean supported) {
        billingObserver = b;
        this.supported = supported;
    }
}
