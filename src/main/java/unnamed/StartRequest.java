package unnamed;

/**
 * One start command of a WeatherStore service; done() ends it.
 */
public final class StartRequest {
	final WeatherStore service;
	final int startId;
	/**
	 * Set when the store itself took the command; the service then stops when the command is done
	 * and nobody keeps the weather updated.
	 */
	boolean stopWhenDone;
	private boolean done;

	StartRequest(WeatherStore service, int startId) {
		this.service = service;
		this.startId = startId;
	}

	/**
	 * Idempotent: only the first call reports to WeatherStore, and that report is made outside the
	 * lock.
	 */
	public void done() {
		synchronized (this) {
			if (done) {
				return;
			}
			done = true;
		}
		WeatherStore.onRequestDone(this);
	}
}
