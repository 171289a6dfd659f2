/*
 * Measures elapsed realtime between tick calls, keeping the last delta and a running total. getFps
 * turns the last delta into a rate: 16 ms gives 62.5, and before the first tick it gives 1000.
 */
package com.oblatia.wallpapers.utils;

import android.os.SystemClock;

public final class FrameTimer {

	private long lastFrameTime;
	private long frameDelta;
	private long totalTime;
	
	public FrameTimer()
	{
		lastFrameTime = SystemClock.elapsedRealtime();
		frameDelta = 1;
	}
	
	public final void tick()
	{
		long time = SystemClock.elapsedRealtime();
		frameDelta = time - lastFrameTime;
		totalTime += frameDelta;
		lastFrameTime = time;
    }

	public final float getFps()
	{
		return (1000 / (float) frameDelta);
	}
	
	
	
}
