/*
 * Runs BillingManager.restoreFromHistory on the thread the manager's constructor starts.
 */
package tiny.lib.billing;

final class RestoreTask implements Runnable {

    public void run() {
        manager.restoreFromHistory();
    }

    final BillingManager manager;

    RestoreTask(BillingManager manager) {
        this.manager = manager;
    }
}
