/*
 * Reads package metadata through PackageManager, either for the app behind MiscLib's context or
 * for any named package. Each method catches every exception. The two app methods then fall back
 * to "unknown", and getPackageInfo returns null, so a failed lookup never throws to the caller.
 */
package tiny.lib.misc.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import tiny.lib.misc.MiscLib;

public final class AppInfo {

    public static String getVersionName() {
        Context c = MiscLib.getContext();
        String versionName = "unknown";

        try {
            PackageManager pm = c.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(c.getPackageName(), 0);
            // Both fields are joined. For example, versionName "1.2" and versionCode 14 give "1.2
            // rev 14".
            versionName = pi.versionName + " rev " + pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public static String getAppLabel() {
        Context c = MiscLib.getContext();
        CharSequence label = null;
        try {
            PackageManager pm = c.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(c.getPackageName(), 0);
            ApplicationInfo ai = pi.applicationInfo;
            label = ai.loadLabel(pm);
        } catch (Exception e) {
            e.printStackTrace();

        }
        // label is still null if any step above threw, and that case also maps to "unknown".
        return label == null ? "unknown" : label.toString();
    }

    public static PackageInfo getPackageInfo(String packageName) {
        Context c = MiscLib.getContext();
        PackageInfo pi = null;
        try {
            PackageManager pm = c.getPackageManager();
            pi = pm.getPackageInfo(packageName, 0);
        } catch (Exception e) {
            // package not installed
        }

        // null whenever the lookup threw, not only for a missing package.
        return pi;
    }
}
