package unnamed;

import tiny.lib.billing.PurchaseInfo;

/**
 * One order as the market reports it. purchaseState holds the market's state number as text, because
 * the stored copy is obfuscated text.
 */
public class PurchaseInformation {

	public String notificationId;
	public String orderId;
	public String productId;
	public String purchaseState;
	public String developerPayload;
	public long purchaseTime;

	public PurchaseInformation() {
	}

	/**
	 * The fields are strings and a long, so the copy shares nothing that can change.
	 */
	public PurchaseInformation copy() {
		PurchaseInformation p = new PurchaseInformation();
		p.notificationId = notificationId;
		p.orderId = orderId;
		p.productId = productId;
		p.purchaseState = purchaseState;
		p.developerPayload = developerPayload;
		p.purchaseTime = purchaseTime;
		return p;
	}

	/**
	 * State unreadable as a number counts as CANCELED.
	 */
	public PurchaseInfo getState() {
		try {
			// A null state also becomes CANCELED, because parseInt(null) throws
			// NumberFormatException.
			return PurchaseInfo.fromOrdinal(Integer.parseInt(purchaseState));
		} catch (NumberFormatException e) {
			return PurchaseInfo.CANCELED;
		}
	}
}
