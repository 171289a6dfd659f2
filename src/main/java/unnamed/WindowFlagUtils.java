/*
 * Turns on the window's hardware-acceleration flag from API level 11 upward; on older levels
 * nothing changes.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public final class WindowFlagUtils {
	public static void enableHardwareAcceleration(Activity activity) {
		if (Build.VERSION.SDK_INT >= 11) {
			activity.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
	}
}
