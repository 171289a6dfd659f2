/*
 * Common queries for premium preferences: whether the item is locked and whether its action is
 * active.
 */
package com.oblatia.preference;

public interface PremiumGate {

	boolean isLocked();
	
	boolean updateActionState();
	
}
