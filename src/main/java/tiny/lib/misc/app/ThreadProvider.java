/*
 * Gives access to a thread; CancelListener interrupts the one returned.
 */
package tiny.lib.misc.app;

public interface ThreadProvider {

    Thread getThread();

}
