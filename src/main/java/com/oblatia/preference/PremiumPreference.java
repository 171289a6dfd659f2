/*
 * A clickable preference that requests a purchase of its product when tapped, unless a
 * ClickHandler reports itself checked. Its lock state combines three sources: the main product
 * being purchased, billing disabled in XML, or every optional product being owned. Locked
 * preferences report themselves disabled and unchecked. Each purchase state change goes through
 * onStateChanged, which rechecks optional products, refreshes the row and forwards the flag to the
 * StateListener.
 */
package com.oblatia.preference;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.pelmetix.lib.preference.Toggleable;
import com.pelmetix.lib.utils.AttributeReader;

import java.util.HashSet;
import java.util.Iterator;

import tiny.lib.billing.BillingManager;
import tiny.lib.billing.PurchaseUi;
import tiny.lib.misc.utils.StringUtils;

public class PremiumPreference extends Preference implements Toggleable, PremiumGate {

	String productId;

	private boolean purchased;

	private boolean billingDisabled;

	private StateListener stateListener;

	private ClickHandler clickHandler;

	/**
	 * Optional product ids from optProducts, split on commas and trimmed.
	 */
	private final HashSet optionalProducts = new HashSet();

	private final PurchaseUi billingListener = new PremiumPreferenceListener(this);

	/**
	 * True when the optional set is non-empty and every entry in it is owned.
	 */
	private boolean hasOwnedOption;

	/**
	 * Routes a purchase flag through onStateChanged so listeners and the row update.
	 */
	final void setPurchased(boolean purchased) {
		onStateChanged(purchased);
	}

	public PremiumPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadAttributes(context, attrs);
	}

	public PremiumPreference(Context context) {
		super(context);
		loadAttributes(context, null);
	}

	public final void setStateListener(StateListener listener) {
		this.stateListener = listener;
	}

	public final void setClickHandler(ClickHandler handler) {
		this.clickHandler = handler;
	}

	/**
	 * Reads productId, the comma-separated optProducts and disableBilling, then checks ownership
	 * of the optional products right away. Without attributes the set is empty and nothing counts
	 * as owned.
	 */
	private void loadAttributes(Context c, AttributeSet a) {

		if (a != null) {
			AttributeReader attrs = AttributeReader.from(c,
					a);

			productId = attrs
					.getString("productId");

			String newOptionalProducts = attrs
					.getString("optProducts");
			if (!StringUtils.isEmpty(newOptionalProducts)) {
				String[] products = newOptionalProducts
						.split(",");
				for (String productId : products) {
					productId = productId.trim();
					optionalProducts.add(productId);
				}
			}

			billingDisabled = attrs.getBoolean(
					"disableBilling");

		}

		updateOwnedOptions();
	}

	// true, только если куплены все дополнительные продукты
	private void updateOwnedOptions() {
		if (purchased || billingDisabled) {
			return;
		}

		boolean hasOptions = !optionalProducts.isEmpty();
		Iterator iter = optionalProducts.iterator();
		while (iter.hasNext()) {
			String option = (String) iter.next();
			if (!BillingManager
					.isPurchased(option)) {
				hasOptions = false;
				break;
			}
		}
		this.hasOwnedOption = hasOptions;
	}

	/**
	 * Requests a purchase when no handler is set or the handler reports unchecked.
	 */
	@Override
	protected void onClick() {
		if (clickHandler == null || !clickHandler.isChecked()) {
			BillingManager.requestPurchase(productId);
		}
	}

	/**
	 * Only an explicit FALSE from getInAppSupported disables the preference. The main product is
	 * checked only after billing has been restored; optional products are then re-evaluated inside
	 * onStateChanged.
	 */
	@Override
	protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
		super.onAttachedToHierarchy(preferenceManager);
		if (!billingDisabled) {
			BillingManager.addObserver(billingListener);

			if (BillingManager.getInAppSupported() == Boolean.FALSE) {
				setEnabled(false);
			}

			boolean purchased = false;
			if (BillingManager.isRestored()) {
				purchased = BillingManager.isPurchased(productId);
			}

			onStateChanged(purchased);
		}
	}

	@Override
	protected void onPrepareForRemoval() {
		super.onPrepareForRemoval();
		if (!billingDisabled) {
			BillingManager.removeObserver(billingListener);
		}
	}

	/**
	 * Locked items report disabled, so the framework does not deliver clicks to onClick.
	 */
	@Override
	public boolean isEnabled() {
		return super.isEnabled() && !isLocked();
	}

	/**
	 * Optional ownership is rechecked only on a not-purchased update. The listener receives the
	 * main product flag, not the combined lock state.
	 */
	private void onStateChanged(boolean purchased) {
		this.purchased = purchased;
		if (!purchased) {
			updateOwnedOptions();
		}

		notifyChanged();

		if (stateListener != null) {
			stateListener.onStateChanged(purchased);
		}
	}

	@Override
	public final boolean isLocked() {
		return purchased || billingDisabled || hasOwnedOption;
	}

	@Override
	public final boolean updateActionState() {
		return false;
	}

	/**
	 * Inverse of isLocked: a preference that still needs buying reads as checked.
	 */
	@Override
	public final boolean isChecked() {
		return !isLocked();
	}
}
