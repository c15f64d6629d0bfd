/* Stand-in for the maker's host class net.brirodor.util.FileSizeFormat. */
package net.brirodor.util;

/**
 * Number formatting for sizes.
 */
public final class FileSizeFormat {

    /** Inhibit object creation. */
    private FileSizeFormat() {
    }

    /**
     * Formats a number with its digits grouped by threes.
     *
     * @param pnValue Number.
     * @param pnGroupChar Grouping character; <code>\0</code> for none.
     * @return Text.
     */
    public static String formatPlain(final long pnValue, final char pnGroupChar) {
        StringBuilder sb = new StringBuilder(Long.toString(Math.abs(pnValue)));
        if (pnGroupChar != '\0') {
            for (int nPos = sb.length() - 3; nPos > 0; nPos -= 3) {
                sb.insert(nPos, pnGroupChar);
            }
        }
        return (pnValue < 0 ? "-" : "") + sb;
    }
}
