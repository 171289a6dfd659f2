/*
 * Keeps static licensing state, starting in KeyLicensed mode with response code -1, and declares a
 * native method that takes a context, a names array and an ids array.
 */
package tiny.lib.misc.licensing;

import android.content.Context;

public class LicenseHelper {
	private static LicenseMode defaultMode = LicenseMode.KeyLicensed;
	private static LicenseCallback listener = null;
	private static volatile int status = 0;
	private static volatile long lastCheckTime = 0L;
	private static volatile long retryUntil = 0L;
	private static volatile int responseCode = -1;

	public static native boolean resolveResources(Context context,
			String[] names, int[] ids);
}
