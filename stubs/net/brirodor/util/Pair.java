/* Stand-in for the maker's host class net.brirodor.util.Pair. */
package net.brirodor.util;

/**
 * Two values.
 *
 * @param <A> Type of the first value.
 * @param <B> Type of the second value.
 */
public final class Pair<A, B> {

    /** First value. */
    private final A mFirst;
    /** Second value. */
    private final B mSecond;

    /**
     * Creates a pair.
     *
     * @param pFirst First value.
     * @param pSecond Second value.
     */
    public Pair(final A pFirst, final B pSecond) {
        mFirst = pFirst;
        mSecond = pSecond;
    }

    /** @return First value. */
    public A getFirst() {
        return mFirst;
    }

    /** @return Second value. */
    public B getSecond() {
        return mSecond;
    }
}
