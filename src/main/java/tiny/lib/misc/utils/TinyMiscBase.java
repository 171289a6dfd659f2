/*
 * Supplies "tinymisc" as the native library name to its subclasses.
 */
package tiny.lib.misc.utils;

public abstract class TinyMiscBase extends NativeLibrary {

    @Override
    public final String getLibraryName() {
        return "tinymisc";
    }
}
