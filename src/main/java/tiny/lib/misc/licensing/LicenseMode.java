/*
 * Lists the two license modes; LicenseHelper starts in KeyLicensed.
 */
package tiny.lib.misc.licensing;

public enum LicenseMode {
	KeyLicensed, SelfLicensed;
}
