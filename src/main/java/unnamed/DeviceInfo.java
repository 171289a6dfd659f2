package unnamed;

import android.content.Context;
import android.os.Build;

import java.security.MessageDigest;

/**
 * A device id that needs no permission and stays the same across runs and installs: a digest of the
 * build's fixed device fields.
 */
public final class DeviceInfo {

	private static String id;

	private DeviceInfo() {
	}

	/**
	 * Computed once per process and cached; the context is never read. The same build fields
	 * always yield the same id.
	 */
	public static synchronized String getId(Context context) {
		if (id == null) {
			StringBuilder sb = new StringBuilder();
			sb.append(Build.BOARD).append('|').append(Build.BRAND).append('|').append(Build.DEVICE).append('|')
					.append(Build.MANUFACTURER).append('|').append(Build.MODEL).append('|').append(Build.PRODUCT)
					.append('|').append(Build.HARDWARE);
			try {
				byte[] digest = MessageDigest.getInstance("SHA-1").digest(sb.toString().getBytes("UTF-8"));
				StringBuilder hex = new StringBuilder(digest.length * 2);
				for (byte b : digest) {
					// Each byte becomes two lowercase hex digits, high nibble first; the & 0xF
					// drops sign bits, so SHA-1's 20 bytes give 40 characters.
					hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
				}
				id = hex.toString();
			} catch (Exception e) {
				// Without the digest, the joined fields themselves serve as the id.
				id = sb.toString();
			}
		}
		return id;
	}
}
