/*
 * Fires a stored EventAction at every live listener held weakly by WeakListenerList. fire first
 * copies the listeners while holding the shared lock. With no handler, it then calls the action
 * inline on the caller's thread; otherwise, it posts one DispatchTask to the handler.
 */
package tiny.lib.misc.utils;

import android.os.Handler;

import java.util.ArrayList;

import unnamed.Logger;

public final class EventInvoker extends WeakListenerList {
	private final EventAction action;

	public EventInvoker(Handler handler, EventAction action) {
		super(handler);
		this.action = action;
	}

	private boolean dispatchList(ArrayList listeners, EventAction action,
			Object target, Handler handler) {
		boolean handled = false;
		// Returns true when there were live listeners to dispatch to, even though posted calls run
		// later; a null snapshot means none are registered.
		if ((listeners != null) && (listeners.size() > 0)) {
			handled = true;
			if (handler == null) {
				int i = 0;
                int n = listeners.size();
				while (i < n) {
					try {
						action.invoke(target, listeners.get(i));
					} catch (Exception e) {
						Logger.error("EventInvoker: invoke inline", e);
					}
					i++;
				}
			} else {
				handler.post(new DispatchTask(this, listeners, action, target));
			}
		}
		return handled;
	}

	private boolean dispatch(EventAction action, Object target, Handler handler) {
		ArrayList snapshot;
		synchronized (lock) {
			snapshot = snapshot();
		}
		// A null handler falls back to the one given at construction, which may itself be null and
		// so select inline calls.
		if (handler == null)
			handler = this.handler;
		return dispatchList(snapshot, action, target, handler);
	}

	public final boolean fire(Object target) {
		return dispatch(action, target, handler);
	}
}
