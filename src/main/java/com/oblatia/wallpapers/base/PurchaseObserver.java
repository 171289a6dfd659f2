package com.oblatia.wallpapers.base;

import android.app.Activity;

import tiny.lib.billing.PurchaseInfo;
import tiny.lib.billing.PurchaseUi;

/**
 * Reloads the renderer's configuration when a purchase changes, so the paid-feature gating runs again.
 */
final class PurchaseObserver implements PurchaseUi {

	final WallpaperRenderer renderer;

	PurchaseObserver(WallpaperRenderer renderer) {
		this.renderer = renderer;
	}

	@Override
	public Activity getActivity() {
		// This observer has no activity and shows no UI of its own.
		return null;
	}

	@Override
	public void showPurchase(String sku, PurchaseInfo item, boolean silent) {
		// Every purchase change reloads, whatever the sku and whether silent or not.
		renderer.reloadCurrentConfig(false);
	}

	@Override
	public void setBusy(boolean busy) {
	}

	@Override
	public void dismissDialog() {
	}
}
