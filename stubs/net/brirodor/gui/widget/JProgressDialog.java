/* Stand-in for the maker's host class net.brirodor.gui.widget.JProgressDialog. */
package net.brirodor.gui.widget;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;

import javax.swing.BorderFactory;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Modal dialog with a progress bar that shows while a work runs on a worker thread.
 */
public final class JProgressDialog extends ModalDialog {

    /** Generated serial version UID. */
    private static final long serialVersionUID = -2349006530307727311L;
    /** Progress bar, 0 to 100. */
    private final JProgressBar mProgress = new JProgressBar(0, 100);

    /**
     * Creates the dialog.
     *
     * @param pOwner Component whose window owns the dialog.
     */
    private JProgressDialog(final Component pOwner) {
        super(pOwner == null ? null : SwingUtilities.getWindowAncestor(pOwner), "Progress", 0);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        mProgress.setStringPainted(true);
        mProgress.setPreferredSize(new Dimension(300, 24));
        mProgress.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        getContentPane().add(mProgress, BorderLayout.CENTER);
    }

    /**
     * Creates a progress dialog.
     *
     * @param pOwner Component whose window owns the dialog.
     * @return Dialog.
     */
    public static JProgressDialog create(final Component pOwner) {
        return new JProgressDialog(pOwner);
    }

    /** @return Progress bar, 0 to 100. */
    public JProgressBar getProgress() {
        return mProgress;
    }

    /**
     * Runs a work on a worker thread while the dialog shows, and closes the dialog when the work ends.
     *
     * @param pWork Work.
     */
    public void run(final Runnable pWork) {
        new Thread(() -> {
            try {
                pWork.run();
            } finally {
                EventQueue.invokeLater(() -> close(0));
            }
        }, "progress").start();
        showDialog();
    }
}
