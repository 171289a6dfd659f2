/*
 * Posted by ProgressRunner. It runs the dialog-showing action at once only when minDuration is not
 * positive; otherwise the delayed post shows it.
 */
package tiny.lib.misc.app;

final class DelayedRunner implements Runnable {

    final ProgressRunner owner;
    final Runnable action;

    DelayedRunner(ProgressRunner owner, Runnable action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public final void run() {
        if (owner.minDuration <= 0) {
            // show immediately
            action.run();
        }
    }

}
