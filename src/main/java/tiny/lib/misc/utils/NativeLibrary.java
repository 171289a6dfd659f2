/*
 * Abstract source of a native library, giving its name and a per-CpuArch stream of its contents.
 */
package tiny.lib.misc.utils;

import unnamed.ChunkedZipStream;

public abstract class NativeLibrary {
    public abstract ChunkedZipStream getLibrary(CpuArch arch);

    public abstract String getLibraryName();
}
