/* Stand-in for the maker's host class net.brirodor.gui.widget.ModalDialog: the base of the host's modal dialogs. */
package net.brirodor.gui.widget;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Modal dialog that closes with the result of the button pressed.
 */
public class ModalDialog extends JDialog {

    /** Generated serial version UID. */
    private static final long serialVersionUID = 6436526553669117478L;
    /** Row of buttons. */
    private final JPanel mButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    /** Result; the cancel result until a button is pressed. */
    private int mnResult;
    /** Whether the dialog was closed. */
    private boolean mbClosed;

    /**
     * Creates a dialog.
     *
     * @param pOwner Owner, may be <code>null</code>.
     * @param pTitle Title.
     * @param pnCancelResult Result when the dialog is closed without a button.
     */
    protected ModalDialog(final Window pOwner, final String pTitle, final int pnCancelResult) {
        super(pOwner, pTitle, ModalityType.APPLICATION_MODAL);
        mnResult = pnCancelResult;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().add(mButtons, BorderLayout.SOUTH);
    }

    /**
     * Returns the frame that holds a component.
     *
     * @param pComponent Component.
     * @return Frame, <code>null</code> when there is none.
     */
    public static Frame getParentFrameOf(final Component pComponent) {
        return pComponent instanceof Frame ? (Frame) pComponent
                : (Frame) SwingUtilities.getAncestorOfClass(Frame.class, pComponent);
    }

    /**
     * Adds a button that closes the dialog with a result.
     *
     * @param pText Text of the button.
     * @param pnResult Result.
     * @return Button.
     */
    protected final JButton addButton(final String pText, final int pnResult) {
        JButton button = new JButton(pText);
        button.addActionListener(pEvent -> close(pnResult));
        mButtons.add(button);
        return button;
    }

    /**
     * Closes the dialog with a result.
     *
     * @param pnResult Result.
     */
    protected final void close(final int pnResult) {
        mnResult = pnResult;
        mbClosed = true;
        dispose();
    }

    /** @return Result of the button pressed, else the cancel result. */
    protected final int getResult() {
        return mnResult;
    }

    /**
     * Shows the dialog on the event thread, unless it is closed already, and waits until it closes;
     * may be called from any thread.
     *
     * @return Result.
     */
    protected final int showDialog() {
        Runnable show = () -> {
            if (!mbClosed) {
                pack();
                setLocationRelativeTo(getOwner());
                setVisible(true);
            }
        };
        if (EventQueue.isDispatchThread()) {
            show.run();
        } else {
            try {
                EventQueue.invokeAndWait(show);
            } catch (InterruptedException | InvocationTargetException e) {
                throw new IllegalStateException("dialog failed", e);
            }
        }
        return mnResult;
    }
}
