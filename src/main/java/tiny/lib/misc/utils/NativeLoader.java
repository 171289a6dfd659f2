/*
 * Loads native libraries, preferring arch-specific copies in the app's lib directory and falling
 * back to System.loadLibrary. A static initializer works out once, from Build.CPU_ABI, the ordered
 * CpuArch list to try. A single HashMap records outcomes under three kinds of key: "$$"-prefixed
 * library names, absolute file paths and bare system names. Each is then attempted at most once
 * per process.
 */
package tiny.lib.misc.utils;

import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import tiny.lib.misc.MiscLib;
import unnamed.Logger;

public final class NativeLoader {

    // Collects the device ABI and each shorter "-"-separated prefix of it, most specific first
    static {

        ArrayList<CpuArch> arches = new ArrayList<CpuArch>(5);
        String abi = Build.CPU_ABI;
        while (true) {
            CpuArch arch = archFor(abi);
            if (!arches.contains(arch)) {
                arches.add(arch);
            }

            // Example: "armeabi-v7a" maps to ArmeabiV7, then trimming at the last '-' leaves
            // "armeabi", which maps to Armeabi. No '-' remains, so the list is [ArmeabiV7,
            // Armeabi].
            int n = abi.lastIndexOf('-');
            if (n < 0) {
                abi = "";
            } else {
                abi = abi.substring(0, n);
            }

            if (abi.length() <= 0) break;
        }

        // Assigns the static field inside the call; its later declaration has no initializer, so
        // it does not overwrite this array.
        arches.toArray(NativeLoader.arches = new CpuArch[arches.size()]);

    }

    private static CpuArch[] arches;

    /**
     * Returns the first constant, in declaration order, whose prefix starts the lower-cased ABI.
     * Empty or null input gives Armeabi. An unmatched ABI throws, which surfaces as a failure to
     * initialize NativeLoader.
     */
    private static CpuArch archFor(String s) {
        if (!TextUtils.isEmpty(s)) {
            final String lower = s.toLowerCase();

            for (CpuArch a : CpuArch.values()) {
                if (lower.startsWith(a.prefix)) {
                    return a;
                }
            }

            throw new RuntimeException("Unsupported arch " + lower);
        } else {
            return CpuArch.Armeabi;
        }
    }

    /**
     * Raw map whose values are Boolean outcomes; see the key kinds above.
     */
    private static HashMap loadedLibraries = new HashMap();

    // Tries arch-specific copies in the app's lib directory first, then the system loader
    public static boolean loadLibrary(String libName) {
        final String key = "$$" + libName;
        if (!loadedLibraries.containsKey(key)) {
            CpuArch[] arches = NativeLoader.arches;
            File appDir = MiscLib.getContext().getFilesDir().getParentFile();
            File libsdir = new File(appDir, "lib");
            for (CpuArch a : arches) {
                // Example: libName "foo" on ArmeabiV7 looks for lib/libfoo-a7.so, then
                // lib/libfoo-a5.so for Armeabi.
                File libFile = new File(libsdir, "lib" + libName + "-" + a.suffix + ".so");
                if (libFile.exists() && loadByPath(libFile.getAbsolutePath())) {
                    loadedLibraries.put(key, Boolean.TRUE);
                    return true;
                }
            }
            // Reached only when no arch-specific file loaded. The outcome, success or failure, is
            // stored under the "$$" key, so later calls return it without retrying.
            boolean systemLibrary = loadSystemLibrary(libName);
            loadedLibraries.put(key, systemLibrary);
            return systemLibrary;
        } else {
            return (Boolean) loadedLibraries.get(key);
        }
    }

    /**
     * Loads by absolute path with System.load and records the outcome under that path.
     */
    private static boolean loadByPath(String libFile) {
        if (loadedLibraries.containsKey(libFile)) {
            return loadedLibraries.containsKey(libFile);
        } else {
            try {

                System.load(libFile);
                loadedLibraries.put(libFile, Boolean.TRUE);
                Logger.debug("loaded %s", libFile);

            } catch (UnsatisfiedLinkError e) {
                loadedLibraries.put(libFile, Boolean.FALSE);
                Logger.errorFormat("can't load lib %s", e, libFile);
                return false;
            }

            return true;
        }
    }

    /**
     * Loads through the system search with System.loadLibrary and records the outcome under the
     * bare name.
     */
    private static boolean loadSystemLibrary(String libName) {
        if (loadedLibraries.containsKey(libName)) {
            return loadedLibraries.containsKey(libName);
        } else {
            try {

                System.loadLibrary(libName);
                loadedLibraries.put(libName, Boolean.TRUE);
                Logger.debug("loaded %s", libName);

            } catch (UnsatisfiedLinkError e) {
                loadedLibraries.put(libName, Boolean.FALSE);
                Logger.errorFormat("can't load lib %s", e, libName);
                return false;
            }

            return true;
        }
    }

}
