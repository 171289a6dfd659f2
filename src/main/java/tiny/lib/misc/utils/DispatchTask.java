/*
 * Runs an EventAction for each listener in a list on the handler's thread, logging any listener's
 * exception and going on to the next one.
 */
package tiny.lib.misc.utils;

import java.util.ArrayList;

import unnamed.Logger;

final class DispatchTask implements Runnable {
	final EventInvoker dispatcher;
	final ArrayList listeners;
	final EventAction action;
	final Object target;

    DispatchTask(EventInvoker dispatcher, ArrayList listeners, EventAction action, Object target) {
        super();
        this.dispatcher = dispatcher;
        this.listeners = listeners;
        this.action = action;
        this.target = target;
	}

	public final void run() {
		int i = 0;
        // The size is read once; EventInvoker passes the snapshot it copied from WeakListenerList,
        // so later register calls do not change this list.
        int n = this.listeners.size();
		while (i < n) {
			try {
				this.action.invoke(this.target, this.listeners.get(i));
			} catch (Exception e) {
				Logger.error("EventInvoker: invoke runnable", e);
			}
			i++;
		}
	}
}
