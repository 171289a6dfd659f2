/*
 * Declares an empty interface; WeakListenerList holds a field of this type.
 */
package tiny.lib.misc.utils;

public abstract interface ListenerHook {
}
