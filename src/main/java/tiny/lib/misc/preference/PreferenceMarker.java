/*
 * Declares an empty interface; implementers take on no methods.
 */
package tiny.lib.misc.preference;

public abstract interface PreferenceMarker {
}
