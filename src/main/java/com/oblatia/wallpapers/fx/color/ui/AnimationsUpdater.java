/*
 * Shows prefLocation in the animations category only when the time or the weather animation
 * preference has updateActionState() true and isLocked() true; any exception leaves the visibility
 * as it was.
 */
package com.oblatia.wallpapers.fx.color.ui;

final class AnimationsUpdater implements Runnable {
    final SettingsActivity activity;
    AnimationsUpdater(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            // The single | is not short-circuit, so both updateActionState() calls always run.
            boolean enabled = (activity.prefTimeAnimation.updateActionState() && activity.prefTimeAnimation.isLocked())
					| (activity.prefWeatherAnimation.updateActionState() && activity.prefWeatherAnimation.isLocked());
            activity.prefCatAnimations.setPreferenceVisible(activity.prefLocation, enabled);
		} catch (Exception ignore) {
		}
	}
}
