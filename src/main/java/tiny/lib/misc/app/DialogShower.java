/*
 * Shows the owner's progress dialog and swallows any exception that show() throws.
 */
package tiny.lib.misc.app;

final class DialogShower implements Runnable {

    final ProgressRunner owner;

    DialogShower(ProgressRunner owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            owner.dialog.show();
        } catch (Exception e) {
        }
    }
}
