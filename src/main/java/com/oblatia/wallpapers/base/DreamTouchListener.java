/*
 * Forwards each touch on the dream's view to its renderer, read fresh for every event so a
 * replaced or cleared renderer is followed.
 */
package com.oblatia.wallpapers.base;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands the dream's touches to its renderer.
 */
final class DreamTouchListener implements View.OnTouchListener {

	final WallpaperDreamBase dream;

	DreamTouchListener(WallpaperDreamBase dream) {
		this.dream = dream;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		final WallpaperRenderer renderer = dream.renderer;
		if (renderer != null) {
			renderer.onTouch(event);
		}
		// Always consumes the event, even without a renderer, so later events of the gesture keep
		// coming here.
		return true;
	}
}
