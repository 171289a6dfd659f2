package tiny.lib.misc.app;

/**
 * This lifecycle includes:
 *
 * <ul>
 *     <li> Entry point {@link #execute()}</li>
 *     <li> Leaving point {@link #attach(ThreadProvider)}</li>
 * </ul>
 */
public abstract class BackgroundTask {

    /**
     * Runs the long-running work on a background thread while the progress dialog is shown.
     */
    public abstract void execute();

    /**
     * Called after the progress dialog was dismissed, with the {@link ThreadProvider} that
     * holds the thread the task ran on.
     *
     * @param threadProvider provider of the worker thread
     */
    public void attach(ThreadProvider threadProvider) {
        return;
    }

}
