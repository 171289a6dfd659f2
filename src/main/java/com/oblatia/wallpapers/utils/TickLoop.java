/*
 * Polls every 100 ms while the owner's executor is set. When not paused and at least intervalMs
 * has passed since accumulated, it stores the current time there and posts tick. An interruption,
 * such as from shutdownNow, ends the loop.
 */
package com.oblatia.wallpapers.utils;

import android.os.SystemClock;

final class TickLoop implements Runnable {
	private final PeriodicTicker owner;

	TickLoop(PeriodicTicker owner)
	{
		this.owner = owner;
	}


	@Override
	public final void run() {
		while (owner.executor != null && !Thread.currentThread().isInterrupted()) {
			if (!owner.paused) {
				long now = SystemClock.elapsedRealtime();
				long sinceTick = now - owner.accumulated;
				if (sinceTick >= owner.intervalMs) {
					owner.accumulated = now;
					owner.handler.post(owner.tick);
				}
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				break;
			}
			
		}
	}
}
