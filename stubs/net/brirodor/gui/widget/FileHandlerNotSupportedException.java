/* Stand-in for the maker's host class net.brirodor.gui.widget.FileHandlerNotSupportedException. */
package net.brirodor.gui.widget;

/**
 * A handler can't open a file.
 */
public final class FileHandlerNotSupportedException extends Exception {

    /** Generated serial version UID. */
    private static final long serialVersionUID = -3305546016407164950L;

    /**
     * Creates the exception.
     *
     * @param pCause Why the file can't be opened.
     */
    public FileHandlerNotSupportedException(final Throwable pCause) {
        super(pCause);
    }
}
