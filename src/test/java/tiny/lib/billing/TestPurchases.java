package tiny.lib.billing;

import unnamed.PurchaseInformation;

/**
 * A test's own purchase: counts (or cancels) an order for the product as BillingManager does for the market's
 * answer, and tells the purchase observers on the main thread. The market stand-in itself sells nothing.
 */
public final class TestPurchases {

	private TestPurchases() {
	}

	public static void set(String productId, boolean purchased) {
		// Does nothing when the product is already in the wanted state, so no second order is
		// counted.
		if (BillingManager.isPurchased(productId) == purchased) {
			return;
		}
		PurchaseInformation order = new PurchaseInformation();
		// Buying and cancelling use the same order id for a product.
		order.orderId = "test-" + productId;
		order.productId = productId;
		order.purchaseState = String.valueOf((purchased ? PurchaseInfo.PURCHASED : PurchaseInfo.CANCELED).ordinal());
		order.purchaseTime = System.currentTimeMillis();
		// Counted before the observers are told, so they read the new state.
		BillingManager.instance.countPurchase(order);
		BillingManager.instance.responseHandler.onPurchaseUpdated(order, true);
	}
}
