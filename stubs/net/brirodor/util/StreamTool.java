/* Stand-in for the maker's host class net.brirodor.util.StreamTool. */
package net.brirodor.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public final class StreamTool {

    /** Inhibit object creation. */
    private StreamTool() {
    }

    /**
     * Copies a stream to its end.
     *
     * @param pIn Input.
     * @param pOut Output.
     * @param pbClose Whether to close both streams afterwards.
     * @throws IOException On a read or write error.
     */
    public static void copy(final InputStream pIn, final OutputStream pOut, final boolean pbClose)
            throws IOException {
        copy(pIn, pOut, pbClose, pbClose);
    }

    /**
     * Copies a stream to its end.
     *
     * @param pIn Input.
     * @param pOut Output.
     * @param pbCloseIn Whether to close the input afterwards.
     * @param pbCloseOut Whether to close the output afterwards.
     * @throws IOException On a read or write error.
     */
    public static void copy(final InputStream pIn, final OutputStream pOut, final boolean pbCloseIn,
            final boolean pbCloseOut) throws IOException {
        try {
            pIn.transferTo(pOut);
            pOut.flush();
        } finally {
            if (pbCloseIn) {
                pIn.close();
            }
            if (pbCloseOut) {
                pOut.close();
            }
        }
    }
}
