package com.oblatia.wallpapers.utils;

import android.os.Handler;
import android.os.SystemClock;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts the tick Runnable through the Handler about once per interval
 * from a background thread; no ticks are posted while running is set.
 */
public final class PeriodicTicker {
	
	

	Handler handler;
	long intervalMs;
	Runnable tick;
	private long startTime;
	private TickLoop loop;
	
	/**
	 * While set, the loop posts no ticks; start and stop only flip it and track elapsed time.
	 */
	boolean running;
	/**
	 * Reused by TickLoop as the elapsed-realtime stamp of the last posted tick.
	 */
	long accumulated;
	
	ExecutorService executor;	
	
	public PeriodicTicker(Handler handler, Runnable tick)
	{
		this.handler = handler;
		// One tick per second; the loop checks every 100 ms, so a tick can lag by up to that much.
		intervalMs = 1000;
		this.tick = tick;
		loop = new TickLoop(this);
	}

	
	
	
	public final void start()
	{
		if (!running) {
			running = true;
			startTime = SystemClock.elapsedRealtime();
		}
	}
	
	
	public final void stop()
	{
		if (running) {
			// Adds the running span, though TickLoop later overwrites this with a clock value.
			accumulated += SystemClock.elapsedRealtime() - startTime;
			running = false;
		}
	}
	
	
	/**
	 * Starts the background loop once; later calls do nothing while the executor exists.
	 */
	public final void ensureStarted()
	{
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
			executor.submit(loop);
		}
	}

	/**
	 * Ends the background loop; the ticker posts nothing more.
	 */
	public final void release()
	{
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}



	

}
