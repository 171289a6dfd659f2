/*
 * Worker for DisplayUtils.chooseEglConfig. It holds the shared lock for the whole EGL query,
 * stores the result in the holder, and notifies even after an exception, so the waiting caller
 * always wakes.
 */
package com.oblatia.wallpapers.utils;

import android.opengl.GLSurfaceView;

import tiny.lib.misc.utils.ObjectHolder;

import unnamed.Logger;

final class EglChooseTask implements Runnable {
	final Object lock;
	final ObjectHolder result;
	final GLSurfaceView.EGLConfigChooser chooser;

	EglChooseTask(Object lock, ObjectHolder result, GLSurfaceView.EGLConfigChooser chooser)
	{
		this.lock = lock;
		this.result = result;
		this.chooser = chooser;
	}


	@Override
	public final void run() {
		synchronized (lock) {
			try {
				Object val = DisplayUtils.queryEglConfig(chooser);
				result.setValue(val);
			} catch (Exception e) {
				Logger.error("EGL colors choose fail", e);
			}
			lock.notifyAll();
		}
	}
}
