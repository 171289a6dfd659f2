package unnamed;

import android.os.Looper;

import tiny.lib.misc.utils.PausableHandler;

/**
 * A pausable handler on a background thread of its own; made and ended by Workers.
 */
public final class Worker extends PausableHandler {

	/**
	 * Package-private: only Workers makes these, each on its own HandlerThread.
	 */
	Worker(Looper looper) {
		super(looper);
	}

}
