package com.oblatia.wallpapers.base;

final class ApplyDoneRunnable implements Runnable {

	ApplyDoneRunnable(ApplyPreferenceTask parent) {
		parentTask = parent;
	}

	final ApplyPreferenceTask parentTask;

	@Override
	public final void run() {
		// Runs on the main thread after a successful save; restores the preference value and
		// forces a reload.
		if (parentTask.preference != null) {
			parentTask.preference.restoreValue();
		}
		if (parentTask.settingActivity.renderer != null) {
			parentTask.settingActivity.renderer.reloadCurrentConfig(true);
		}
	}

}
