/*
 * A checkbox preference whose extra action button either buys a product or opens further settings,
 * depending on billing state. Product ids and flags come from XML attributes.
 * onAttachedToHierarchy registers a billing observer and computes purchased from the main product
 * or any optional one. Attachment, setPurchased and toggleChecked all lead into updateState, which
 * picks the action icon and whether the action is enabled. isActionAvailable and performAction
 * repeat the same decision: while not locked and billing is on, the action is a purchase;
 * otherwise it targets the dependant category or the default action and is available only while
 * checked.
 */
package com.oblatia.preference;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.pelmetix.lib.preference.DialogPreferenceGroup;
import com.pelmetix.lib.utils.AttributeReader;
import com.pelmetix.widgets.preference.CheckBoxActionPreference;
import com.oblatia.wallpapers.base.App;
import com.oblatia.wallpapers.fx.color.free.R;

import java.util.HashSet;

import tiny.lib.billing.BillingManager;
import tiny.lib.billing.PurchaseUi;
import tiny.lib.misc.utils.StringUtils;

public class PremiumCheckboxPreference extends CheckBoxActionPreference implements PremiumGate {

	/**
	 * Main product id, the one requested on purchase.
	 */
	String productId;

	private boolean purchased;

	/**
	 * From disableBilling; when true, no observer is registered and isLocked always returns true.
	 */
	private boolean billingDisabled;

	/**
	 * Key of the preference the action opens once the item is locked.
	 */
	private String dependantCategory;

	/**
	 * Extra product ids from optProducts; owning any one of them counts as purchased when the
	 * preference is attached.
	 */
	final HashSet optionalProducts = new HashSet();

	private final PurchaseUi billingListener = new PremiumCheckboxListener(this);

	public PremiumCheckboxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		initAttributes(context, attrs);
	}

	public PremiumCheckboxPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		initAttributes(context, attrs);
	}

	/**
	 * Splits the comma list and trims each entry, so " a, b " gives {a, b}. updateState runs even
	 * without attributes.
	 */
	private void initAttributes(Context c, AttributeSet a) {
		if (a != null) {
			AttributeReader attrs = AttributeReader.from(c,
					a);

			productId = attrs
					.getString("productId");

			billingDisabled = attrs.getBoolean(
					"disableBilling");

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

			dependantCategory = attrs.getString("dependantCategory");
		}

		updateState();
	}

	/**
	 * With billing on and not locked, shows the buy icon with the action enabled. Otherwise shows
	 * the settings icon, enabled only when there is a target (a dependant category or an action
	 * click listener) and the box is checked; in that case the app component is initialised first.
	 */
	private void updateState() {
		boolean locked = isLocked();

		if (!billingDisabled && !locked) {
			setActionIcon(R.drawable.ic_buy);
			setActionEnabled(true);
		} else {
			setActionIcon(R.drawable.ic_settings);
			boolean actionEnabled = (dependantCategory != null || getActionClickListener() != null);
			if (actionEnabled) {
				actionEnabled = isChecked();
				if (actionEnabled) {
					App.getComponent().ensureInitialized();
				}
			}

			setActionEnabled(actionEnabled);
		}
	}

	/**
	 * Same decision as updateState, further limited by the base class's own availability.
	 */
	@Override
	protected final boolean isActionAvailable() {
		boolean actionAvailable = !billingDisabled && !isLocked();

		if (!actionAvailable) {
			actionAvailable = (dependantCategory != null || getActionClickListener() != null);
			if (actionAvailable) {
				actionAvailable = isChecked();
				if (actionAvailable) {
					App.getComponent().ensureInitialized();
				}
			}
		}

		return super.isActionAvailable() && actionAvailable;
	}

	/**
	 * A purchase takes precedence while unlocked. After that, a dependant category is opened only
	 * if it resolves to a DialogPreferenceGroup, and the base action runs only when no category is
	 * set.
	 */
	@Override
	protected final void performAction() {
		if (!billingDisabled && !isLocked()) {
			BillingManager.requestPurchase(productId);
		} else if (dependantCategory != null) {
			Preference p = getPreferenceManager().findPreference(
					dependantCategory);
			if (p instanceof DialogPreferenceGroup) {
				((DialogPreferenceGroup) p).openDialog();
			}
		} else {
			super.performAction();
		}
	}

	/**
	 * An explicit FALSE from getInAppSupported disables the preference; any other result leaves it
	 * as is. Purchases are checked only after billing state has been restored, so before that the
	 * preference is marked not purchased. The main product is checked first, then optional ones
	 * until one is owned.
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

				if (!purchased) {
					String[] array = (String[]) optionalProducts
							.toArray(new String[0]);

					for (int i = 0, count = array.length; i < count; i++) {
						boolean available = BillingManager
								.isPurchased(array[i]);
						if (available) {
							purchased = true;
							break;
						}
					}
				}
			}
			
			setPurchased(purchased);
		} else {
			updateState();
		}
	}

	/**
	 * Whether the action is enabled depends on the checked state, so it is recomputed after each
	 * toggle.
	 */
	@Override
	protected final void toggleChecked() {
		super.toggleChecked();
		updateState();
	}

	/**
	 * Unregisters the observer added on attachment, under the same billingDisabled condition.
	 */
	@Override
	protected void onPrepareForRemoval() {
		if (!billingDisabled) {
			BillingManager.removeObserver(billingListener);
		}
		super.onPrepareForRemoval();
	}

	@Override
	public final boolean isLocked() {
		return billingDisabled || purchased;
	}

	@Override
	public final boolean updateActionState() {
		return isChecked();
	}

	/**
	 * Stores the flag and recomputes the action icon and enablement.
	 */
	final void setPurchased(boolean purchased) {
		this.purchased = purchased;
		updateState();
	}
}
