/* Stand-in for the maker's host class net.brirodor.util.HashTool. */
package net.brirodor.util;

/**
 * Hash code helpers.
 */
public final class HashTool {

    /** Inhibit object creation. */
    private HashTool() {
    }

    /**
     * Combines two hash codes.
     *
     * @param pnA First hash code.
     * @param pnB Second hash code.
     * @return Combined hash code.
     */
    public static int combine(final int pnA, final int pnB) {
        return 31 * pnA + pnB;
    }

    /**
     * Returns the hash code of a number.
     *
     * @param pnValue Value.
     * @return Hash code.
     */
    public static int compute(final int pnValue) {
        return Integer.hashCode(pnValue);
    }

    /**
     * Returns the hash code of a flag.
     *
     * @param pbValue Value.
     * @return Hash code.
     */
    public static int compute(final boolean pbValue) {
        return Boolean.hashCode(pbValue);
    }
}
