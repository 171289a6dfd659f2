/*
 * Callback invoked once per listener with the fired target and that listener.
 */
package tiny.lib.misc.utils;

public abstract interface EventAction {
	public abstract void invoke(Object callee, Object listener);
}
