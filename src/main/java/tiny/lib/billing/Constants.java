/*
 * Holds the request id used when none is known, the same value as BillingService's default for a
 * missing request_id.
 */
package tiny.lib.billing;

final class Constants {

	public static long unknownRequestId = -1;

}
