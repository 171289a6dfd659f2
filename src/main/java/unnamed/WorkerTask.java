package unnamed;

/**
 * A task posted to a Worker.
 */
public abstract class WorkerTask implements Runnable {
}
