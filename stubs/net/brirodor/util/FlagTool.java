/* Stand-in for the maker's host class net.brirodor.util.FlagTool. */
package net.brirodor.util;

/**
 * Bit flag helpers.
 */
public final class FlagTool {

    /** Inhibit object creation. */
    private FlagTool() {
    }

    /**
     * Tells whether all bits of a flag are set in a value.
     *
     * @param pnValue Value.
     * @param pnFlag Flag bits.
     * @return Set?
     */
    public static boolean isSet(final int pnValue, final int pnFlag) {
        return (pnValue & pnFlag) == pnFlag;
    }
}
