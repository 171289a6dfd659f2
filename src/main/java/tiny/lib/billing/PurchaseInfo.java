/*
 * Possible purchase states, with decoding from a numeric state.
 */
package tiny.lib.billing;

public enum PurchaseInfo {
	PURCHASED, CANCELED, REFUNDED;

	public static PurchaseInfo fromOrdinal(int i) {
		PurchaseInfo[] values = values();
		// An out-of-range number, such as 3 or -1, is read as CANCELED.
		return i < 0 || i >= values.length ? CANCELED : values[i];
	}

}
