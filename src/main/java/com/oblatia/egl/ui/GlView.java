package com.oblatia.egl.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Content of a {@link GLRootView}: laid out and touched through the root view's own layout and
 * touch calls, drawn with a {@link GlCanvas} on the root's GL thread.
 */
public class GlView {

	/**
	 * Set by the root on attach and null after detach; requestRender then does nothing.
	 */
	private GLRootView root;
	private int contentVisibility = View.VISIBLE;
	private int left, top, right, bottom;

	public GlView() {
	}

	final void attachTo(GLRootView rootView) {
		root = rootView;
	}

	/**
	 * Called by the root view with its own size; onLayout sees whether the bounds changed.
	 */
	final void layout(int l, int t, int r, int b) {
		// The bounds start at 0,0,0,0, so a first layout to that size reports no change.
		boolean changed = l != left || t != top || r != right || b != bottom;
		left = l;
		top = t;
		right = r;
		bottom = b;
		onLayout(changed, l, t, r, b);
	}

	/**
	 * Called by the root view once per frame; invisible content is not drawn.
	 */
	final void render(GlCanvas canvas) {
		// Only VISIBLE draws; INVISIBLE and GONE both skip onDraw.
		if (contentVisibility == View.VISIBLE) {
			onDraw(canvas);
		}
	}

	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	}

	protected void onDraw(GlCanvas canvas) {
	}

	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	public void invalidate() {
		requestRender();
	}

	public void requestRender() {
		// Copied to a local so the check and the call see the same root.
		GLRootView r = root;
		if (r != null) {
			r.requestRender();
		}
	}

	public void setContentVisibility(int visibility) {
		// Setting the same value does not redraw.
		if (contentVisibility != visibility) {
			contentVisibility = visibility;
			requestRender();
		}
	}
}
