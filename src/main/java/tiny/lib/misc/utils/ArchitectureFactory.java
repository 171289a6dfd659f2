/*
 * Chooses the ChunkedZipStream for a CPU architecture: Armeabi gives a BlobCopier, x86 gives an
 * EmbeddedArchive, and any other value gives null. It uses the library name supplied by
 * TinyMiscBase.
 */
package tiny.lib.misc.utils;

import unnamed.ChunkedZipStream;

public class ArchitectureFactory extends TinyMiscBase {

    @Override
    public final ChunkedZipStream getLibrary(CpuArch cpuArch) {
        ChunkedZipStream lib;
        switch (cpuArch) {
            case Armeabi:
                lib = new BlobCopier();
                break;
            case x86:
                lib = new EmbeddedArchive();
                break;
            default:
                lib = null;
                break;
        }
        return lib;
    }
}
