/*
 * Declares an empty interface; implementers take on no methods.
 */
package tiny.lib.misc.licensing;

public abstract interface LicenseCallback {
}
