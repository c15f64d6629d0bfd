/* Stand-in for the maker's host class net.brirodor.util.EqualTool. */
package net.brirodor.util;

import java.util.Objects;

/**
 * Equality helpers.
 */
public final class EqualTool {

    /** Inhibit object creation. */
    private EqualTool() {
    }

    /**
     * Compares two values, either of them may be <code>null</code>.
     *
     * @param pA First value.
     * @param pB Second value.
     * @return Equal?
     */
    public static boolean equals(final Object pA, final Object pB) {
        return Objects.equals(pA, pB);
    }
}
