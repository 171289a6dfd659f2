/*
 * Callback with no arguments and no result, for code that only needs to be told when to act.
 */
package tiny.lib.misc.utils;

public interface Callback {
    void invoke();
}
