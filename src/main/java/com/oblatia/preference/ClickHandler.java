/*
 * Single query that PremiumPreference checks on click; a true result stops the purchase request.
 */
package com.oblatia.preference;

public interface ClickHandler {

	boolean isChecked();
	
}
