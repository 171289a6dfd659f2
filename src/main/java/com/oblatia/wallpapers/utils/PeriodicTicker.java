package com.oblatia.wallpapers.utils;

import android.os.Handler;
import android.os.SystemClock;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts the tick Runnable through the Handler about once per interval
 * from a background thread; no ticks are posted while paused.
 */
public final class PeriodicTicker {
	
	

	Handler handler;
	long intervalMs;
	Runnable tick;
	private long startTime;
	private TickLoop loop;
	
	/**
	 * While set, the loop posts no ticks; pause and resume only flip it and track elapsed time.
	 */
	boolean paused;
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

	
	
	
	public final void pause()
	{
		if (!paused) {
			paused = true;
			startTime = SystemClock.elapsedRealtime();
		}
	}
	
	
	public final void resume()
	{
		if (paused) {
			// Adds the paused span, though TickLoop later overwrites this with a clock value.
			accumulated += SystemClock.elapsedRealtime() - startTime;
			paused = false;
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
