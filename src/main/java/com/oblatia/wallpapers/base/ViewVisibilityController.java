package com.oblatia.wallpapers.base;

import android.view.View;

/**
 * Shows a view (the loading indicator) while the renderer is loading and hides it when done.
 */
public final class ViewVisibilityController implements RenderStateListener {

	private final View view;

	public ViewVisibilityController(View view) {
		this.view = view;
	}

	@Override
	public void onActivated() {
		showView();
	}

	@Override
	public void onDeactivated() {
		hideViewImmediately();
	}

	public final void showView() {
		// A null view is allowed, and then both calls do nothing.
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}

	public final void hideViewImmediately() {
		if (view != null) {
			// GONE rather than INVISIBLE, so the indicator takes no space in the layout.
			view.setVisibility(View.GONE);
		}
	}
}
