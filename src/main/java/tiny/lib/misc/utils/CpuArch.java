/*
 * Supported CPU ABIs, each with a prefix matched against an ABI string and a short suffix used in
 * native library file names.
 */
package tiny.lib.misc.utils;

public enum CpuArch {

    /**
     * Order matters: NativeLoader takes the first constant whose prefix starts the ABI, so
     * "armeabi-v7" and "mips-r2-sf" sit above the shorter prefixes they begin with.
     */
    ArmeabiV7("armeabi-v7", "a7"),
    Armeabi("armeabi", "a5"),

    MipsR2Sf("mips-r2-sf", "m2s"),
    MipsR2("mips-r2", "m2"),
    Mips("mips", "m"),

    x86("x86", "x86");

    public final String suffix;
    public final String prefix;

    CpuArch(String prefix, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }

}
