package unnamed;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import tiny.lib.misc.App;

/**
 * Process-wide widget state: whether widgets exist and whether the user is at the device.
 */
public final class WidgetState {

    private static boolean hasWidgets;

    /** null until a screen/unlock broadcast told us; then the device state is asked. */
    private static Boolean userPresent;

    private WidgetState() {
    }

    public static synchronized void setHasWidgets(boolean has) {
        hasWidgets = has;
    }

    public static synchronized void setUserPresent(boolean present) {
        userPresent = present;
    }

    /**
     * The user is present while the screen is on and unlocked.
     */
    public static synchronized boolean isUserPresent() {
        // Once a broadcast has set it, the stored value always wins and is never cleared back to
        // null, so the device is no longer asked.
        if (userPresent != null) {
            return userPresent;
        }
        PowerManager pm = (PowerManager) App.getSystemService(Context.POWER_SERVICE);
        KeyguardManager km = (KeyguardManager) App.getSystemService(Context.KEYGUARD_SERVICE);
        // A missing power or keyguard service counts as screen on and unlocked, so the user is
        // then taken as present.
        boolean screenOn = pm == null || pm.isScreenOn();
        boolean locked = km != null && km.inKeyguardRestrictedInputMode();
        return screenOn && !locked;
    }
}
