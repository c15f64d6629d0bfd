/* Stand-in for the maker's host class net.brirodor.util.ArgumentTool. */
package net.brirodor.util;

/**
 * Argument checks.
 */
public final class ArgumentTool {

    /** Inhibit object creation. */
    private ArgumentTool() {
    }

    /**
     * Refuses <code>null</code>.
     *
     * @param <T> Type of the argument.
     * @param pValue Argument.
     * @param pName Name of the argument.
     * @return The argument.
     */
    public static <T> T nonNullArgument(final T pValue, final String pName) {
        if (pValue == null) {
            throw new IllegalArgumentException(pName + " is null");
        }
        return pValue;
    }

    /**
     * Refuses a negative value.
     *
     * @param pnValue Argument.
     * @param pName Name of the argument.
     * @return The argument.
     */
    public static int nonNegativeValue(final int pnValue, final String pName) {
        if (pnValue < 0) {
            throw new IllegalArgumentException(pName + " is negative: " + pnValue);
        }
        return pnValue;
    }
}
