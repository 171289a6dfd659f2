/*
 * Runs a GLSurfaceView.Renderer on its own thread for a wallpaper engine and drives EglHelper to
 * create and recreate EGL state. Other threads change the shared holder, size, render mode, pause
 * and exit flags and the event queue under lock, then call notifyAll. The loop wakes and reacts
 * under the lock; outside it, the loop runs one event and calls onSurfaceCreated, onSurfaceChanged
 * and onDrawFrame as its flags allow. onPause, onResume and requestExitAndWait block the caller
 * until the loop has acted or the thread has finished. The thread starts paused and then draws
 * only after changes, until onResume runs.
 */
package com.oblatia.wallpapers.base;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.util.LinkedList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL10;

import unnamed.Logger;

public final class GlThread extends Thread {

	GLSurfaceView.Renderer renderer;
	GLSurfaceView.EGLConfigChooser configChooser;
	GLSurfaceView.EGLContextFactory contextFactory;
	GLSurfaceView.EGLWindowSurfaceFactory surfaceFactory;
	WallpaperService.Engine engine;
	SurfaceHolder surfaceHolder;

	/**
	 * Set outside this class; after a good swap their sum becomes the timeout, in milliseconds, of
	 * the next idle wait.
	 */
	long frameInterval;
	long currentTime;

	private final Object lock = new Object();
	/**
	 * Filled by queueEvent from any thread; the loop removes and runs at most one event per pass.
	 */
	private LinkedList<Runnable> eventQueue = new LinkedList<Runnable>();
	private EglHelper eglHelper;

	private boolean exitRequested;
	private boolean finished;
	/**
	 * Set whenever a redraw is needed; the loop turns it into a budget of two frames.
	 */
	private boolean stateChanged;
	/**
	 * Set after EGL_BAD_NATIVE_WINDOW to stop further surface attempts until setSize or setSurface
	 * clears it.
	 */
	private boolean surfaceLost;
	private boolean sizeChanged;

	private boolean pauseRequested;
	/**
	 * Starts true to match pauseRequested from the constructor, so the first pass sees no pause
	 * transition.
	 */
	private boolean paused = true;

	private int width;
	private int height;
	/**
	 * RENDERMODE_CONTINUOUSLY renders every frame; any other mode renders only within the frame
	 * budget after a state change.
	 */
	private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;

	private String logPrefix = "[GLThreadImpl] ";

	GlThread(RenderEngine engine, GLSurfaceView.Renderer renderer
			, GLSurfaceView.EGLConfigChooser configChooser
			, GLSurfaceView.EGLContextFactory contextFactory
			, GLSurfaceView.EGLWindowSurfaceFactory surfaceFactory) {
		pauseRequested = true;

		this.renderer = renderer;
		this.configChooser = configChooser;
		this.contextFactory = contextFactory;
		this.surfaceFactory = surfaceFactory;
		this.engine = engine;

		eglHelper = new EglHelper(this);
	}

	@Override
	public final void run() {

		setName("GLThreadImpl-" + getId());
		logPrefix = "[GLThreadImpl-" + getId() + "] ";

		try {
			guardedLoop();
		} catch (InterruptedException e) {
			Logger.logException("interrupted", e);
		} finally {
			// Runs even when the loop throws, so EGL is released and callers blocked in onPause,
			// onResume or requestExitAndWait see finished and return.
			eglHelper.destroySurface();
			eglHelper.finish();
			finished = true;

			synchronized (lock) {
				lock.notifyAll();
			}
		}
	}

	private void logf(String format, Object... args) {
		Logger.logf(logPrefix + format, args);
	}

	private void guardedLoop() throws InterruptedException {

		GL10 gl = null;
		boolean haveEgl = false;
		boolean haveSurface = false;
		long sleepBudget = 0;
		boolean created = false;
		boolean changed = false;
		boolean swapFailed = false;
		int renderFramesBudget = 0;
		boolean permitRenderOnce = false;
		int surfaceFailures = 0;

		while (true) {
			Runnable ev;
			boolean permitRender;
			synchronized (lock) {

				while (true) {

					// Exit takes precedence over every other request; EGL is released while the
					// lock is held, then waiters are woken.
					if (exitRequested) {

						eglHelper.destroySurface();
						eglHelper.finish();
						finished = true;
						lock.notifyAll();
						return;
					}

					// A pause change wakes onPause or onResume, which wait for paused to equal
					// pauseRequested.
					if (pauseRequested != paused) {
						paused = pauseRequested;
						stateChanged = true;
						// draw one more frame when going to pause
						if (paused) {
							permitRenderOnce = true;
						}
						lock.notifyAll();
						sleepBudget = 0;
					}

					if (surfaceHolder == null) {

						// Without a holder only the surface is dropped; the context is kept for
						// when a holder returns.
						if (haveSurface) {
							eglHelper.destroySurface();
							haveSurface = false;
							gl = null;
						}

						lock.notifyAll();
						sleepBudget = 0;

					} else {

						// EGL is set up once a holder exists, and again after finish has cleared
						// haveEgl.
						if (!haveEgl) {
							eglHelper.initialize();
							stateChanged = true;
							lock.notifyAll();
							sleepBudget = 0;

							haveEgl = true;
							surfaceFailures = 0;
						}

						if (!haveSurface && !surfaceLost) {

							// Once more than 10 attempts in a row have failed, the 12th passes
							// failImmediately and throws instead of returning null.
							gl = (GL10) eglHelper.createSurface(surfaceHolder, surfaceFailures > 10);

							if (gl == null) {
								logf("helper.createSurface failed, surfaceLost=%s", swapFailed);

								if (eglHelper.egl.eglGetError() == EGL10.EGL_BAD_NATIVE_WINDOW) {
									logf("helper.createSurface failed with EGL_BAD_NATIVE_WINDOW"
									, Thread.currentThread().getName());
									surfaceLost = true;
								}

								surfaceFailures++;
								Thread.sleep(10L);

								// after a failed swap, recreate the whole EGL context
								if (swapFailed) {
									eglHelper.finish();
									haveEgl = false;
									swapFailed = false;
									gl = null;
								}

							} else {

								swapFailed = false;
								haveSurface = true;
								created = true;
								// every new surface is sized, also after a lost context
								changed = true;
								stateChanged = true;
								surfaceLost = false;
								sleepBudget = 0;
								surfaceFailures = 0;
							}

							lock.notifyAll();
						}

						// A size change reaches the renderer through changed, even when no new
						// surface was made.
						if (sizeChanged) {
							sizeChanged = false;
							stateChanged = true;
							lock.notifyAll();
							changed = true;
							sleepBudget = 0;
						}
					}

					ev = eventQueue.poll();
					// A timed wait happens only after a drawn frame with nothing pending, which
					// paces continuous rendering.
					if (sleepBudget > 0 && !stateChanged
							&& renderFramesBudget <= 0 && ev == null) {
						lock.wait(sleepBudget);
						ev = eventQueue.poll();
					}

					if (stateChanged) {
						stateChanged = false;
						// The two-frame budget lets non-continuous mode draw after a change; each
						// good swap counts it down.
						renderFramesBudget = 2;
					}

					// Drawing needs a surface and a positive size, and also needs either running,
					// a pending size change or the final frame before a pause.
					permitRender = haveSurface && width > 0 && height > 0 && (!paused || changed || permitRenderOnce)
							&& (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY || renderFramesBudget > 0);

					if (permitRender || ev != null || created || changed) {
						break;
					}

					lock.wait();

					sleepBudget = 0;
				}
			}

			// The event and renderer callbacks run outside the lock, so setters are not blocked
			// while they work.
			if (ev != null) {
				ev.run();
			}

			if (created) {
				renderer.onSurfaceCreated(gl, eglHelper.config);
				created = false;
			}
			if (changed) {
				renderer.onSurfaceChanged(gl, width, height);
				changed = false;
			}
			if (permitRender) {

				renderer.onDrawFrame(gl);

				final Boolean swap = eglHelper.swapBuffers();
				// Compared by identity, since the result is the cached Boolean TRUE or FALSE from
				// autoboxing, or null.
				if (swap != Boolean.TRUE) {

					logf("helper.swap result = %s", swap);

					eglHelper.destroySurface();
					// On FALSE all EGL state is rebuilt on the next pass; on null, swapFailed
					// makes the next failed surface creation rebuild EGL too.
					if (swap == Boolean.FALSE) {
						eglHelper.finish();
						haveEgl = false;
						gl = null;
					} else {
						swapFailed = true;
					}
					Thread.sleep(250L);

					permitRenderOnce = false;
					sleepBudget = 0;
					haveSurface = false;

				} else {
					if (renderFramesBudget > 0) {
						renderFramesBudget--;
					}
					// Example: currentTime 10 and frameInterval 6 give a 16 ms wait before the
					// next pass, unless a notify comes earlier.
					sleepBudget = currentTime + frameInterval;
					permitRenderOnce = false;
				}
			} else {
				sleepBudget = 0;
			}
		}
	}

	/**
	 * Also clears surfaceLost, so a new size retries surface creation.
	 */
	public final void setSize(int w, int h) {
		synchronized (lock) {
			width = w;
			height = h;
			sizeChanged = true;
			stateChanged = true;

			surfaceLost = false;
			lock.notifyAll();
		}
	}

	public final void setSurface(SurfaceHolder holder) {
		synchronized (lock) {
			surfaceHolder = holder;
			stateChanged = true;

			surfaceLost = false;
			lock.notifyAll();
		}
	}

	public final void clearSurface() {
		synchronized (lock) {
			surfaceHolder = null;
			stateChanged = true;
			lock.notifyAll();
		}
	}

	public final void setRenderMode(int mode) {
		synchronized (lock) {
			renderMode = mode;
			stateChanged = true;
			lock.notifyAll();
		}
	}

	public final void requestRender() {
		synchronized (lock) {
			stateChanged = true;
			lock.notifyAll();
		}
	}

	/**
	 * Blocks until the loop marks itself paused, or until the thread has finished, so a dead
	 * thread cannot hang the caller.
	 */
	public final void onPause() {
		synchronized (lock) {
			pauseRequested = true;
			lock.notifyAll();
			while (pauseRequested != paused && !finished) {
				waitUntilNotified();
			}
		}
	}

	public final void onResume() {
		synchronized (lock) {
			pauseRequested = false;
			stateChanged = true;
			lock.notifyAll();

			while (pauseRequested != paused && !finished) {
				waitUntilNotified();
			}
		}
	}

	/**
	 * Interrupts are ignored; every caller loops on its condition and waits again.
	 */
	private void waitUntilNotified() {
		try {
			lock.wait();
		} catch (InterruptedException e) {
		}
	}

	public final void queueEvent(Runnable r) {
		synchronized (lock) {
			eventQueue.add(r);
			lock.notifyAll();
		}
	}

	/**
	 * Blocks until run's exit path sets finished; if it were called on this thread itself, it
	 * would wait forever.
	 */
	public final void requestExitAndWait() {

		synchronized (lock) {
			exitRequested = true;
			lock.notifyAll();
			while (!finished) {
				waitUntilNotified();
			}
		}
	}

}
