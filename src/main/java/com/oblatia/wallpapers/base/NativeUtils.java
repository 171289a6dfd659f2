/*
 * Declares the native entry points of a file sequence kept on the native side. nFileSeqInit
 * returns a long handle, and each other method takes that handle as its first argument.
 */
package com.oblatia.wallpapers.base;

public class NativeUtils {
    public static native long nFileSeqInit();

    public static native void nFileSeqRelease(long handle);

    public static native void nFileSeqFill(long handle, String folderName, String lastFileName);

    public static native String nFileSeqCurrent(long handle);

    public static native int nFileSeqSize(long handle);

    public static native void nFileSeqClear(long handle);

    public static native boolean nFileSeqIsEmpty(long handle);

    public static native boolean nFileSeqHasCurrent(long handle);

    public static native boolean nFileSeqNext(long handle);
}
