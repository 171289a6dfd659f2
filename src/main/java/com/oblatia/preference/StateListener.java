/*
 * Callback that PremiumPreference calls with the main product's purchased flag after each state
 * change.
 */
package com.oblatia.preference;

public interface StateListener {
	
	void onStateChanged(boolean purchased);
	
}
