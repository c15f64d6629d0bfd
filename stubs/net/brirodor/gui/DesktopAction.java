/* Stand-in for the maker's host class net.brirodor.gui.DesktopAction. */
package net.brirodor.gui;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import net.brirodor.util.JavaTool;
import net.brirodor.util.Logger;
import net.brirodor.util.lang.Message;

/**
 * An action of the desktop; its name and short description come from the messages of its package.
 */
public abstract class DesktopAction extends AbstractAction {

    /** Logger for this class. */
    private static final Logger LOG = Logger.getLogger(DesktopAction.class);
    /** Generated serial version UID. */
    private static final long serialVersionUID = 2466186215390305341L;

    /**
     * Creates an action named by its class name.
     *
     * @param pbQuery <code>true</code> for an action that asks something first.
     */
    protected DesktopAction(final boolean pbQuery) {
        this(pbQuery, null);
    }

    /**
     * Creates an action.
     *
     * @param pbQuery <code>true</code> for an action that asks something first: its name ends in "...".
     * @param pKey Key of its name, <code>null</code> for its class name; its short description has
     *        the key plus ".description".
     */
    protected DesktopAction(final boolean pbQuery, final String pKey) {
        String sKey = pKey == null ? JavaTool.getPureClassName(getClass()) : pKey;
        putValue(NAME, new Message(getClass(), sKey).format() + (pbQuery ? "..." : ""));
        putValue(SHORT_DESCRIPTION, new Message(getClass(), sKey + ".description").format());
    }

    /**
     * Runs {@link #performAction(ActionEvent)}; an exception goes to
     * {@link #handleException(String, Exception)}.
     *
     * @param pEvent Event.
     */
    @Override
    public final void actionPerformed(final ActionEvent pEvent) {
        try {
            performAction(pEvent);
        } catch (Exception e) {
            handleException("error performing " + getValue(NAME), e);
        }
    }

    /**
     * Does the action's work.
     *
     * @param pEvent Event.
     * @throws Exception On any error.
     */
    protected abstract void performAction(ActionEvent pEvent) throws Exception;

    /**
     * Logs an exception and shows the user an error message; may be called from any thread.
     *
     * @param pMessage What was being done.
     * @param pException Exception.
     */
    protected void handleException(final String pMessage, final Exception pException) {
        LOG.error(pMessage, pException);
        EventQueue.invokeLater(() -> JOptionPane.showMessageDialog(null,
                pMessage + ":\n" + pException.getMessage(), "Error", JOptionPane.ERROR_MESSAGE));
    }
}
