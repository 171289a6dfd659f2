/*
 * Keeps one process-wide list of subscriptions, one per listener, each holding a weak reference to
 * the listener, an optional handler and the event names it wants. subscribeOn creates or replaces
 * a listener's subscription, and unregister removes it. post walks the list under its lock and
 * builds one Delivery per live listener that wants the event. A Delivery goes to its
 * subscription's handler if it has one. Without a handler it runs inline after the lock is
 * released when post is called on the UI thread, and otherwise is handed to App.post.
 * Subscriptions whose listener was collected are pruned on every lookup and post.
 */
package unnamed;

import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Process-wide named events. Listeners are held weakly and receive an event on the main thread, or
 * on the handler they subscribed with.
 */
public final class EventBus {

	public interface Listener {
		void onEvent(String event, Object... args);
	}

	/**
	 * Only the listener is weak; the handler and the event names are held strongly until pruning
	 * or unregister removes the subscription.
	 */
	private static final class Subscription {
		final WeakReference<Listener> listener;
		final Handler handler;
		final ArrayList<String> events = new ArrayList<String>();

		Subscription(Listener listener, Handler handler) {
			this.listener = new WeakReference<Listener>(listener);
			this.handler = handler;
		}
	}

	/**
	 * Holds a strong reference to the listener, so a queued delivery keeps it alive until it runs.
	 */
	private static final class Delivery implements Runnable {
		final Listener listener;
		final String event;
		final Object[] args;

		Delivery(Listener listener, String event, Object[] args) {
			this.listener = listener;
			this.event = event;
			this.args = args;
		}

		@Override
		public void run() {
			try {
				// Exceptions are logged, not thrown, so a failing listener does not stop the
				// inline deliveries after it in post.
				listener.onEvent(event, args);
			} catch (Exception e) {
				Logger.error("EventBus: " + event, e);
			}
		}
	}

	private static final ArrayList<Subscription> subscriptions = new ArrayList<Subscription>();

	private EventBus() {
	}

	/**
	 * Drops the subscriptions whose listener is gone.
	 */
	private static void prune() {
		Iterator<Subscription> it = subscriptions.iterator();
		while (it.hasNext()) {
			if (it.next().listener.get() == null) {
				it.remove();
			}
		}
	}

	private static Subscription find(Listener listener) {
		prune();
		for (Subscription s : subscriptions) {
			// Listeners are matched by identity, not equals.
			if (s.listener.get() == listener) {
				return s;
			}
		}
		return null;
	}

	public static void register(Listener listener, String... events) {
		subscribeOn(listener, null, events);
	}

	public static void subscribe(Listener listener, String... events) {
		subscribeOn(listener, null, events);
	}

	public static void subscribeOn(Listener listener, Handler handler, String... events) {
		if (listener == null) {
			return;
		}
		synchronized (subscriptions) {
			Subscription s = find(listener);
			// A different handler replaces the subscription and keeps its events: a listener with
			// no handler and event "a", then subscribed with handler h for "b", ends with handler
			// h and events "a" and "b".
			if (s == null || s.handler != handler) {
				if (s != null) {
					subscriptions.remove(s);
				}
				Subscription n = new Subscription(listener, handler);
				if (s != null) {
					n.events.addAll(s.events);
				}
				s = n;
				subscriptions.add(s);
			}
			for (String e : events) {
				// Null names are skipped and a name is stored once, however often it is
				// subscribed.
				if (e != null && !s.events.contains(e)) {
					s.events.add(e);
				}
			}
		}
	}

	public static void unregister(Listener listener) {
		synchronized (subscriptions) {
			Subscription s = find(listener);
			if (s != null) {
				subscriptions.remove(s);
			}
		}
	}

	public static void unsubscribe(Listener listener) {
		unregister(listener);
	}

	/**
	 * Delivers at once to main-thread listeners when called on the main thread, otherwise posts.
	 */
	public static void post(String event, Object... args) {
		ArrayList<Delivery> direct = new ArrayList<Delivery>();
		synchronized (subscriptions) {
			prune();
			for (Subscription s : subscriptions) {
				Listener l = s.listener.get();
				if (l == null || !s.events.contains(event)) {
					continue;
				}
				// Each delivery gets its own copy of args, while null stays null.
				Delivery d = new Delivery(l, event, args == null ? null : Arrays.copyOf(args, args.length));
				if (s.handler != null) {
					s.handler.post(d);
				} else if (App.isUiThread()) {
					direct.add(d);
				} else {
					App.post(d);
				}
			}
		}
		// Runs after the lock is released, so a listener that subscribes or unregisters here does
		// not change the list while post is still iterating over it.
		for (Delivery d : direct) {
			d.run();
		}
	}
}
