package com.oblatia.wallpapers.base;

final class ApplyDoneRunnable implements Runnable {

	ApplyDoneRunnable(ApplyPreferenceTask parent) {
		parentTask = parent;
	}

	final ApplyPreferenceTask parentTask;

	@Override
	public final void run() {
		// Runs on the main thread after a successful save; restores the preference value and
		// reloads.
		if (parentTask.preference != null) {
			parentTask.preference.restoreValue();
		}
		// The preview reloads with its textures, and leaving the screen tells the wallpaper.
		parentTask.settingActivity.setUserInteracting(true);
	}

}
