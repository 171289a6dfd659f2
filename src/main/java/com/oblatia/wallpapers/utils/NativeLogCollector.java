/*
 * Asks native code to write its internal log to jnilog.txt in the given folder and notes the
 * outcome in the writer. It returns that file only when native code reports a positive line count,
 * otherwise null.
 */
package com.oblatia.wallpapers.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;

public class NativeLogCollector {
    public static File[] collect(File logsPath, BufferedWriter out) throws IOException {
        File result[] = null;
        File jniLog = new File(logsPath, "jnilog.txt");
        int irv = nSaveInternalLog(jniLog.getAbsolutePath());
        if (irv > 0) {
            out.write("JNI log saved, lines=" + irv + '\n');
            result = new File[] {jniLog};
        } else {
            out.write("JNI log empty\n");
        }
		return result;
    }
    
    private static native int nSaveInternalLog(String path);
}
