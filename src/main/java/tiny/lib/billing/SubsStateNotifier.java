/*
 * Posted to BillingObserver's handler when a subscription support answer arrives, carrying the
 * supported flag.
 */
package tiny.lib.billing;

final class SubsStateNotifier implements Runnable {

    public void run() {
        // observers are not told about subscription support
        for (Object ui : billingObserver.manager.uis) {
            boolean supported = this.supported;
        }
    }

    final BillingObserver billingObserver;
    final boolean supported;

    SubsStateNotifier(BillingObserver billingobserver, boolean supported) {
        billingObserver = billingobserver;
        this.supported = supported;
    }
}
