/*
 * Base for runnable tasks; subclasses hand work to MiscLib's executor through submit.
 */
package tiny.lib.misc.utils;

import tiny.lib.misc.MiscLib;

public abstract class ExecutorTask implements Runnable {

    protected static void submit(Runnable task) {
        MiscLib.execute(task);
    }
}
