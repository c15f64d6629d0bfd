/* Stand-in for the maker's host class net.brirodor.util.Logger: hands on to java.util.logging. */
package net.brirodor.util;

import java.util.logging.Level;

/**
 * Logger of one class.
 */
public final class Logger {

    /** The java.util.logging logger this one hands on to. */
    private final java.util.logging.Logger mLogger;

    /**
     * Creates a logger.
     *
     * @param pLogger Logger to hand on to.
     */
    private Logger(final java.util.logging.Logger pLogger) {
        mLogger = pLogger;
    }

    /**
     * Returns the logger of a class.
     *
     * @param pClass Class that logs.
     * @return Logger.
     */
    public static Logger getLogger(final Class<?> pClass) {
        return new Logger(java.util.logging.Logger.getLogger(pClass.getName()));
    }

    /**
     * Tells whether debug messages are logged.
     *
     * @return Debug enabled?
     */
    public boolean isDebugEnabled() {
        return mLogger.isLoggable(Level.FINE);
    }

    /**
     * Logs a debug message.
     *
     * @param pMessage Message.
     */
    public void debug(final String pMessage) {
        mLogger.fine(pMessage);
    }

    /**
     * Logs a warning.
     *
     * @param pMessage Message.
     */
    public void warn(final String pMessage) {
        mLogger.warning(pMessage);
    }

    /**
     * Logs a warning with its cause.
     *
     * @param pMessage Message.
     * @param pCause Cause.
     */
    public void warn(final String pMessage, final Throwable pCause) {
        mLogger.log(Level.WARNING, pMessage, pCause);
    }

    /**
     * Logs an error with its cause.
     *
     * @param pMessage Message.
     * @param pCause Cause.
     */
    public void error(final String pMessage, final Throwable pCause) {
        mLogger.log(Level.SEVERE, pMessage, pCause);
    }
}
