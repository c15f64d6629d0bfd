/* Stand-in for the maker's host class net.brirodor.util.CompressedFileKind. */
package net.brirodor.util;

/**
 * Kind of a (compressed) archive, told by the file name's ending.
 */
public enum CompressedFileKind {

    /** Plain tar. */
    TAR(".tar"),
    /** Tar in gzip. */
    TAR_GZIP(".tar.gz", ".tgz"),
    /** Tar in bzip2. */
    TAR_BZIP2(".tar.bz2", ".tbz2"),
    /** Tar in xz. */
    TAR_XZ(".tar.xz", ".txz"),
    /** Tar in compress. */
    TAR_Z(".tar.Z"),
    /** Single gzip file. */
    GZIP(".gz"),
    /** Single bzip2 file. */
    BZIP2(".bz2"),
    /** Single lzma file. */
    LZMA(".lzma"),
    /** Single raw lzma2 file. */
    LZMA2(".lzma2"),
    /** Single xz file. */
    XZ(".xz"),
    /** Single compress file. */
    Z(".Z"),
    /** Any other name. */
    NONE;

    /** File name endings of this kind; an ending in lower case matches in any case. */
    private final String[] mSuffixes;

    /**
     * Creates a kind.
     *
     * @param pSuffixes File name endings.
     */
    CompressedFileKind(final String... pSuffixes) {
        mSuffixes = pSuffixes;
    }

    /**
     * Returns the kind of a file name.
     *
     * @param pFileName File name.
     * @return Kind; {@link #NONE} for any other name.
     */
    public static CompressedFileKind fromFileName(final String pFileName) {
        String sLower = pFileName.toLowerCase();
        for (CompressedFileKind kind : values()) {
            for (String sSuffix : kind.mSuffixes) {
                if (sSuffix.equals(sSuffix.toLowerCase()) ? sLower.endsWith(sSuffix) : pFileName.endsWith(sSuffix)) {
                    return kind;
                }
            }
        }
        return NONE;
    }
}
