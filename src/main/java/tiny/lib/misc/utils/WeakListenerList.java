/*
 * Keeps listeners through weak references, so a listener referenced only here can be collected and
 * then silently drops out. register and unregister search while holding lock, skip duplicates by
 * identity and prune collected entries as they go. snapshot gives EventInvoker a strong copy of
 * the live listeners.
 */
package tiny.lib.misc.utils;

import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class WeakListenerList {
	public final Object lock = new Object();
    private LinkedList listeners;
	protected final Handler handler;
    private final ListenerHook hook;

	public WeakListenerList() {
		this(null);
	}

	public WeakListenerList(Handler handler) {
		this.handler = handler;
		hook = null;
        listeners = new LinkedList();
	}

	// also drops entries whose target has been collected
	private Iterator findEntry(Object target) {
        Iterator it = listeners.iterator();
		while(it.hasNext()) {
			WeakReference ref = (WeakReference)it.next();
			Object entryTarget = ref.get();
			// Returns the iterator positioned on the match so the caller can remove it; entries
			// after the match are not pruned.
			if(entryTarget == target) return it;
			if(entryTarget == null) it.remove();
		}
		return null;
	}

	public final boolean register(Object target) {
		boolean added = false;
		if (target != null) {
			synchronized(lock) {
				Iterator entry = findEntry(target);
				if(entry == null) {
					listeners.add(new WeakReference(target));
					added = true;
				}
			}
		} 
		return added;
	}

	public final boolean unregister(Object target) {
		boolean removed = false;
		if (target != null) {
			synchronized(lock) {
				Iterator entry = findEntry(target);
				if(entry != null) {
					entry.remove();
					removed = true;
				}
			}
		}
		return removed;
	}

	public final boolean isEmpty() {
		// Reads without the lock and counts entries whose targets may already have been collected.
		return listeners.isEmpty();

	}

	/**
	 * Prunes collected entries while copying, so callers must hold lock. Returns null when nothing
	 * is registered, and may return an empty list when every target has been collected.
	 */
	protected final ArrayList snapshot() {
		int count = listeners.size();
		if(count == 0) return null;

		ArrayList result = new ArrayList(count);
        Iterator it = listeners.iterator();
		while(it.hasNext()) {
			WeakReference ref = (WeakReference)it.next();
			Object entryTarget = ref.get();
			if(entryTarget == null)
				it.remove();
			else
				result.add(entryTarget);
		}
		return result;
	}
}
